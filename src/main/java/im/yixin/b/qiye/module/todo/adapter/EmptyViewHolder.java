package im.yixin.b.qiye.module.todo.adapter;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.R;

/**
 * A row that shows nothing: stands for a label that is hidden while it holds no tasks.
 */
public class EmptyViewHolder extends BaseViewHolder {

    @Override
    protected int getResId() {
        return R.layout.item_todo_empty;
    }

    @Override
    protected void inflate() {
    }

    @Override
    protected void refresh(Object data) {
    }
}
