/*
 * Closes the dialog it was given when the clicked view fires, and does nothing if that dialog is
 * no longer showing.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * A button listener that only closes its dialog.
 */
public class DismissDialogListener implements View.OnClickListener {
    private final Dialog dialog;

    public DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
