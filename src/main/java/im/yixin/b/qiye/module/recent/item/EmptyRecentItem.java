package im.yixin.b.qiye.module.recent.item;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.R;

/**
 * Placeholder row for a session hidden from the current list: it takes no space, so positions
 * stay aligned with the session list.
 */
public class EmptyRecentItem extends BaseViewHolder {

    @Override
    protected int getResId() {
        return R.layout.nim_recent_contact_empty_item;
    }

    @Override
    protected void inflate() {
    }

    @Override
    protected void refresh(Object item) {
    }
}
