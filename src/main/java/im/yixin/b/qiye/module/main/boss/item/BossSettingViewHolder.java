package im.yixin.b.qiye.module.main.boss.item;

import android.widget.TextView;

import im.yixin.qiye.module.main.boss.AppCard;
import im.yixin.qiye.R;

/**
 * The small cards of the boss app grid (type 4): the further apps and the setting card.
 */
public class BossSettingViewHolder extends BaseBossAppItem {
    private TextView titleView;

    @Override
    protected int getResId() {
        return R.layout.boss_setting_item;
    }

    @Override
    protected void inflate() {
        super.inflate();
        titleView = (TextView) findView(R.id.boss_app_title);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        AppCard card = (AppCard) item;
        titleView.setText(card.getTitle());
    }
}
