/*
 * Closes the error dialog and finishes the screen. It serves both a plain view button and a dialog
 * button.
 */
package im.yixin.b.qiye.module.barcode.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * OK button of the "camera cannot open" dialog: closes the dialog and the scan screen.
 */
final class OpenCameraErrorListener implements View.OnClickListener, DialogInterface.OnClickListener {

    private final Activity activity;
    private final Object alert;

    OpenCameraErrorListener(Activity activity, Object alert) {
        this.activity = activity;
        this.alert = alert;
    }

    @Override
    public void onClick(View v) {
        // The alert is held as a plain Object, and it is dismissed only when it is a Dialog. Any
        // other value is left as it is before the activity finishes.
        if (alert instanceof Dialog) {
            ((Dialog) alert).dismiss();
        }
        activity.finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
