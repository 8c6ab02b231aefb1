package im.yixin.b.qiye.module.clouddisk.dialog;

import android.content.Context;

import im.yixin.qiye.R;

/**
 * Shows how far a team file's download is, with the file's size beside the bar.
 */
public class DownLoadProgressDialog extends TransferProgressDialog {

    public DownLoadProgressDialog(Context context) {
        super(context);
        setTitleText(context.getString(R.string.cloud_downloading));
    }

    /** The size of the file being downloaded, as shown. */
    public void setProgressTotalText(String total) {
        setDetailText(total);
    }
}
