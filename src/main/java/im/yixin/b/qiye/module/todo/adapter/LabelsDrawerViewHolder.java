/*
 * Draws one drawer label entry with its icon, name and task count, and shows a separator line for
 * ids 4 and -4 only.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.qiye.R;

public class LabelsDrawerViewHolder extends BaseViewHolder {
    private ImageView mIconView;
    private TextView mNameView;
    private TextView mCountView;
    private View mDivierView;
    private View mHeaderDivierView;
    private View mLineView;

    @Override
    protected int getResId() {
        return R.layout.item_drawer_labels;
    }

    @Override
    protected void inflate() {
        mIconView = findView(R.id.icon_view);
        mNameView = findView(R.id.name_view);
        mCountView = findView(R.id.count_view);
        mDivierView = findView(R.id.divier_view);
        mHeaderDivierView = findView(R.id.header_divier_view);
        mLineView = findView(R.id.line_view);
    }

    @Override
    protected void refresh(Object data) {
        Label label = (Label) data;
        // All three dividers are hidden on each bind, so a recycled row does not keep a line from
        // its previous label. Only the line view can be shown again here.
        mHeaderDivierView.setVisibility(View.GONE);
        mDivierView.setVisibility(View.GONE);
        mLineView.setVisibility(View.GONE);
        //添加分隔线
        if (label.getId() == 4 || label.getId() == -4) {
            mLineView.setVisibility(View.VISIBLE);
        }

        // A resource id of 0 means the label has no icon of its own, so the icon_fenlei_zidingyi
        // drawable is used.
        mIconView.setImageResource(label.getResId() != 0 ? label.getResId() : R.drawable.icon_fenlei_zidingyi);
        mNameView.setText(label.getName());
        mCountView.setText(String.valueOf(label.getTaskNum()));
        // Zero or negative counts hide the number with INVISIBLE, which keeps its layout space,
        // unlike GONE.
        if (label.getTaskNum() <= 0) {
            mCountView.setVisibility(View.INVISIBLE);
        } else {
            mCountView.setVisibility(View.VISIBLE);
        }
    }

}
