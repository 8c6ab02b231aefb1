/*
 * Shared base for the app cells of a grid. inflate finds the background view, and refresh picks a
 * rounded-corner background from the item's position and the adapter's item count. The subclasses
 * here call super.inflate() and super.refresh() before binding their own text.
 */
package im.yixin.b.qiye.module.main.boss.item;

import android.view.View;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.R;

public abstract class BaseBossAppItem extends BaseViewHolder {
    private View backgroundView;

    @Override
    protected int getResId() {
        // Each subclass here returns its own layout instead of this 0.
        return 0;
    }

    @Override
    protected void inflate() {
        backgroundView = findView(R.id.app_item_bg);
    }

    @Override
    protected void refresh(Object item) {
        final int count = getAdapter().getCount();
        // Round the outer corners of the grid according to the item's position
        if (count <= 2) {
            backgroundView.setBackgroundResource(position==0?R.drawable.bg_boss_round_left:R.drawable.bg_boss_round_right);
        } else {
            if (position == 0) {
                backgroundView.setBackgroundResource(R.drawable.bg_boss_round_left_top);
            } else if (position == 1) {
                backgroundView.setBackgroundResource(R.drawable.bg_boss_round_right_top);
            } else if (position == count - 1) {
                backgroundView.setBackgroundResource(R.drawable.bg_boss_round_right_bottom);
            } else if (position == count - 2) {
                backgroundView.setBackgroundResource(R.drawable.bg_boss_round_left_bottom);
            } else {
                backgroundView.setBackgroundResource(R.drawable.bg_boss_not_round);
            }
        }
    }
}
