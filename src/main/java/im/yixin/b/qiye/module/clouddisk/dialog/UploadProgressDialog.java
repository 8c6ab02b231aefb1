package im.yixin.b.qiye.module.clouddisk.dialog;

import android.content.Context;
import android.view.View;

import im.yixin.qiye.R;

/**
 * Shows how far a batch of uploads is: the bar for the batch's bytes and which file of how many
 * is going up; its cancel button stops the batch.
 */
public class UploadProgressDialog extends TransferProgressDialog {

    private int mItemIndex;
    private int mTotalCount;

    public UploadProgressDialog(Context context) {
        super(context);
        setTitleText(context.getString(R.string.is_uploading));
    }

    public void setCancelBtnClickListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }

    /** How many files the batch holds. */
    public void setProgressTotalText(int totalCount) {
        mTotalCount = totalCount;
        updateDetail();
    }

    public void setUploadingItemIndex(int index) {
        mItemIndex = index;
        updateDetail();
    }

    public int getUploadingItemIndex() {
        return mItemIndex;
    }

    private void updateDetail() {
        setDetailText(getContext().getString(R.string.cloud_uploading_item, mItemIndex, mTotalCount));
    }
}
