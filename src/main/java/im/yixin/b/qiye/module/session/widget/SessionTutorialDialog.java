/*
 * A dialog that shows a pager of usage images for a session. The TEAM type gets two pages with
 * arrows and dot indicators; the P2P type gets one page, with the indicators and arrows hidden.
 * onCreate inflates the layout, binds the views and builds both highlighted titles, fills the
 * pager, then applies the page 0 state. updateIndicators keeps the arrows, dots and title in step
 * on each page change, and the know button dismisses the dialog.
 */
package im.yixin.b.qiye.module.session.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话使用说明弹窗
 */

public class SessionTutorialDialog extends AlertDialog implements View.OnClickListener {

    /**
     * The type decides the page count and whether the navigation views show.
     */
    private final TutorialType tutorialType; // 使用说明类型

    private TextView titleText;
    private View knowButton;

    private ViewPager viewPager;
    private View arrowLeft;
    private View arrowRight;

    private View indicatorPanel;
    private ImageView indicatorOne;
    private ImageView indicatorTwo;

    /**
     * Both titles are built up front with one phrase coloured green. Page 0 shows teamTitle and
     * any other page shows p2pTitle.
     */
    private SpannableString teamTitle;
    private SpannableString p2pTitle;

    public SessionTutorialDialog(Context context, TutorialType tutorialType) {
        super(context, R.style.dialog_default_style);
        this.tutorialType = tutorialType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain every id looked up in initViews.
        setContentView(R.layout.dialog_team_session_tutorial);

        initViews();
        initPager();
        updateIndicators(0);
    }

    private void initViews() {
        titleText = findViewById(R.id.title_text);
        knowButton = findViewById(R.id.know_btn);

        viewPager = findViewById(R.id.gallery);
        arrowLeft = findViewById(R.id.arrow_left);
        arrowRight = findViewById(R.id.arrow_right);

        indicatorPanel = findViewById(R.id.indicator_panel);
        indicatorOne = findViewById(R.id.indicator_one);
        indicatorTwo = findViewById(R.id.indicator_two);

        String str = AppState.getStringRes(R.string.auto_gen_stringid313);
        // The key phrase is found by indexOf, and exactly its length is coloured. The phrase must
        // occur in the title string, since a -1 start would give setSpan an invalid range and it
        // would throw.
        teamTitle = new SpannableString(str);
        teamTitle.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.txt_green)),
                str.indexOf(AppState.getStringRes(R.string.auto_gen_stringid289)),
                str.indexOf(AppState.getStringRes(R.string.auto_gen_stringid289)) + AppState.getStringRes(R.string.auto_gen_stringid289).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String stirng = AppState.getStringRes(R.string.auto_gen_stringid314);
        p2pTitle = new SpannableString(stirng);
        p2pTitle.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.txt_green)),
                stirng.indexOf(AppState.getStringRes(R.string.auto_gen_stringid315)),
                stirng.indexOf(AppState.getStringRes(R.string.auto_gen_stringid315)) + AppState.getStringRes(R.string.auto_gen_stringid315).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // P2P has only one page, so the dot panel is removed from the layout.
        if (tutorialType == TutorialType.P2P_TURORIAL) {
            indicatorPanel.setVisibility(View.GONE);
        }
    }

    private void initPager() {
        knowButton.setOnClickListener(this);

        // The capacity is 2, matching the most pages either type builds.
        List<View> data = new ArrayList<>(2);
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.tutorial_image1);
        data.add(iv);

        // Only the team tutorial gets the second image page.
        if (tutorialType == TutorialType.TEAM_TUTORIAL) {
            ImageView iv2 = new ImageView(getContext());
            iv2.setImageResource(R.drawable.tutorial_image2);
            data.add(iv2);
        }

        viewPager.setAdapter(new TutorialPagerAdapter(data));
        // Only onPageSelected has work to do, refreshing arrows, dots and title for the new page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updateIndicators(int page) {
        // Page 0 gets the left arrow hidden, the first dot green and teamTitle. The only other
        // page, index 1, gets the reverse.
        if (page == 0) {
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
            indicatorOne.setImageResource(R.drawable.round_indicator_green);
            indicatorTwo.setImageResource(R.drawable.round_indicator_gray);

            titleText.setText(teamTitle);
        } else {
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
            indicatorOne.setImageResource(R.drawable.round_indicator_gray);
            indicatorTwo.setImageResource(R.drawable.round_indicator_green);

            titleText.setText(p2pTitle);
        }

        // For P2P both arrows are hidden after the branch above, overriding it; the one page shows
        // teamTitle.
        if (tutorialType == TutorialType.P2P_TURORIAL) {
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Pages over a fixed list of views built ahead of time. Each view is added to the container
     * when instantiated and removed when destroyed. The view itself is the page key, so
     * isViewFromObject is an identity check.
     */
    private final class TutorialPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public TutorialPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public enum TutorialType {
        TEAM_TUTORIAL,
        P2P_TURORIAL
    }
}
