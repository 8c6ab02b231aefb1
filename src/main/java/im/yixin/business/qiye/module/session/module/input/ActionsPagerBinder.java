/*
 * Attaches the paged action grid to a view and keeps a row of page dots in step with the selected
 * page. bindActions creates the adapter, and its page count drives how many dots are drawn. On
 * every page change the dot row is rebuilt, with one dot marked as selected.
 */
package im.yixin.business.qiye.module.session.module.input;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import im.yixin.b.qiye.module.session.plusmenu.SessionAction;
import im.yixin.qiye.R;

import java.util.List;

public class ActionsPagerBinder {
    /**
     * 菜单绑定
     */
    public static void bindActions(View view, List<SessionAction> actions) {
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        ViewGroup indicator = view.findViewById(R.id.actions_page_indicator);

        ActionsPagerAdapter pagerAdapter = new ActionsPagerAdapter(viewPager, actions);
        viewPager.setAdapter(pagerAdapter);

        // The count comes from the adapter, so there is one dot per page of eight actions.
        setupIndicator(indicator, pagerAdapter.getCount(), viewPager);
    }

    private static void setupIndicator(final ViewGroup indicator, final int count, ViewPager viewPager) {
        // This setter holds a single listener, so binding again replaces any earlier page listener
        // on this ViewPager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(indicator, count, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Draws page 0 as selected right away, so dots appear before any swipe.
        updateIndicator(indicator, count, 0);
    }

    private static void updateIndicator(ViewGroup indicator, int count, int current) {
        // With zero or one page no dots are shown, and any old ones are removed.
        if (count <= 1) {
            indicator.removeAllViews();
        } else {
            // Each dot is rebuilt from scratch on every selection. A dot's id is its page index,
            // from 0 to count-1.
            indicator.removeAllViews();
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(indicator.getContext());
                imageView.setId(i);
                if (i == current) {
                    imageView.setBackgroundResource(R.drawable.nim_moon_page_selected);
                } else {
                    imageView.setBackgroundResource(R.drawable.nim_moon_page_unselected);
                }
                indicator.addView(imageView);
            }
        }
    }
}
