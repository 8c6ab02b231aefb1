/*
 * Binds an AppCard's title, subtitle and content to a cell. For the app id "workcircle", refresh
 * wraps the content in a string resource, measures that text and keeps the line INVISIBLE. It then
 * registers a one-shot layout listener. Once the view has a width, the listener shows either the
 * formatted text or the raw content with a side tip. Because holders are reused, refresh first
 * removes any listener still pending from an earlier binding.
 */
package im.yixin.b.qiye.module.main.boss.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import im.yixin.qiye.module.main.boss.AppCard;
import im.yixin.qiye.R;

public class BossAppItem extends BaseBossAppItem{
    private TextView titleView;
    private TextView secondTitleView;
    private TextView thirdTitleView;
    private TextView rightTipView;
    /**
     * Written by refresh and read later by layoutListener, so they must be set before the listener
     * is added.
     */
    float textWidth;
    String formattedText;
    String originalText;

    // Once laid out, falls back to the plain text with a tip when the formatted text does not fit
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removes itself so the check runs once per binding.
            thirdTitleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            // For example, a formatted text measuring 420 px in a 400 px wide view shows the raw
            // content and the tip instead.
            if(textWidth >= thirdTitleView.getMeasuredWidth() ) {
                rightTipView.setVisibility(View.VISIBLE);
                thirdTitleView.setText(originalText);
            } else {
                rightTipView.setVisibility(View.GONE);
                thirdTitleView.setText(formattedText);
            }
            thirdTitleView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected int getResId() {
        return R.layout.boss_app_item;
    }

    @Override
    protected void inflate() {
        super.inflate();
        titleView = (TextView) findView(R.id.boss_app_title);
        secondTitleView = (TextView) findView(R.id.boss_app_second_title);
        thirdTitleView = (TextView) findView(R.id.boss_app_third_title);
        rightTipView = (TextView) findView(R.id.right_tip);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        ViewTreeObserver observer = thirdTitleView.getViewTreeObserver();
        // Drops a listener left from this holder's previous card, so it cannot overwrite the new
        // card's text.
        observer.removeGlobalOnLayoutListener(layoutListener);
        AppCard card = (AppCard)item;
        rightTipView.setVisibility(View.GONE);
        titleView.setText(card.getTitle());
        secondTitleView.setText(card.getSubtitle());
        // Cleared so a reused holder never shows the previous card's content.
        thirdTitleView.setText("");
        if(TextUtils.isEmpty(card.getContent())) {
            thirdTitleView.setVisibility(View.GONE);
        } else if("workcircle".equals(card.getAppId())) {
            formattedText = context.getString(R.string.worksns_update_state, card.getContent());
            textWidth = thirdTitleView.getPaint().measureText(formattedText);
            // INVISIBLE rather than GONE keeps the view in layout, so it gets a measured width for
            // the listener to compare against.
            thirdTitleView.setVisibility(View.INVISIBLE);
            originalText = card.getContent();
            observer.addOnGlobalLayoutListener(layoutListener);
        } else {
            thirdTitleView.setText(card.getContent());
            thirdTitleView.setVisibility(View.VISIBLE);
        }
    }
}
