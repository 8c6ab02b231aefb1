package im.yixin.b.qiye.module.todo.adapter;

import android.widget.CheckedTextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.module.todo.data.Label;

/**
 * One row of the label picker: the label's name with a check mark that follows the list's
 * single choice.
 */
public class LabelViewHolder extends BaseViewHolder {

    private CheckedTextView mNameView;

    @Override
    protected int getResId() {
        return android.R.layout.simple_list_item_single_choice;
    }

    @Override
    protected void inflate() {
        mNameView = findView(android.R.id.text1);
    }

    @Override
    protected void refresh(Object data) {
        Label label = (Label) data;
        mNameView.setText(label.getName());
    }
}
