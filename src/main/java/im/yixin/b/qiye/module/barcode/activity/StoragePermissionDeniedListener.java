package im.yixin.b.qiye.module.barcode.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

/**
 * Button of the "no storage permission" dialog: the scan screen cannot work, so it closes.
 */
final class StoragePermissionDeniedListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private final Activity activity;

    StoragePermissionDeniedListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
