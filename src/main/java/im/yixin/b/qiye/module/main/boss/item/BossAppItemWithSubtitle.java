/*
 * A grid cell that shows a card's title and subtitle. It uses the boss_app_item_no_unread layout,
 * with the corner background chosen by the base class.
 */
package im.yixin.b.qiye.module.main.boss.item;

import android.widget.TextView;

import im.yixin.qiye.module.main.boss.AppCard;
import im.yixin.qiye.R;

public class BossAppItemWithSubtitle extends BaseBossAppItem {
    private TextView titleView;
    private TextView secondTitleView;

    @Override
    protected int getResId() {
        return R.layout.boss_app_item_no_unread;
    }

    @Override
    protected void inflate() {
        super.inflate();
        titleView = (TextView) findView(R.id.boss_app_title);
        secondTitleView = (TextView) findView(R.id.boss_app_second_title);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        AppCard card = (AppCard)item;
        titleView.setText(card.getTitle());
        secondTitleView.setText(card.getSubtitle());
    }
}
