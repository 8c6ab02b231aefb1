/*
 * Draws the same fixed row whatever it is given: the ic_cdisk_invalid_contact icon and the
 * already_delete string wrapped in parentheses.
 */
package im.yixin.b.qiye.module.cloudstorage.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class InvalidAdminViewHolder extends BaseViewHolder {

    private ImageView mIvHead;
    private TextView mTvContent;

    @Override
    protected void inflate() {
        mIvHead = (ImageView) view.findViewById(R.id.iv_head);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
    }

    @Override
    protected void refresh(Object obj) {
        // The bound object is never read, so every row of this type looks identical.
        mIvHead.setImageResource(R.drawable.ic_cdisk_invalid_contact);
        mTvContent.setText("(" + AppState.getStringRes(R.string.already_delete) + ")");
    }

    @Override
    protected int getResId() {
        return R.layout.item_cdisk_invalid_admin;
    }
}
