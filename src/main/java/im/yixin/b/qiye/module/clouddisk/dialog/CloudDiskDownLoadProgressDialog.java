package im.yixin.b.qiye.module.clouddisk.dialog;

import android.content.Context;
import android.view.View;

import im.yixin.qiye.R;

/**
 * Shows how far a cloud storage file's download is and the folder it is saved to; its cancel
 * button stops the download.
 */
public class CloudDiskDownLoadProgressDialog extends TransferProgressDialog {

    public CloudDiskDownLoadProgressDialog(Context context, String localDir, View.OnClickListener cancelListener) {
        super(context);
        setTitleText(context.getString(R.string.cloud_downloading));
        setDetailText(context.getString(R.string.cloud_download_to, localDir));
        setCancelListener(cancelListener);
        setMax(100);
    }
}
