/*
 * Keeps at most one progress dialog for the whole process in two static fields. It reuses that
 * dialog when the same context asks again and replaces it otherwise. Every spinner overload and
 * alias ends in the four-argument show; the icon variant always closes and rebuilds. dismiss
 * clears both fields so the next show starts fresh. The methods that touch the fields are
 * synchronized on the class, so callers on different threads see one consistent pair.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * The app's one "please wait" dialog: show* opens it with a message (or updates the one already
 * open), dismiss* closes it. A hint with an icon closes itself after a moment.
 */
public class LoadingDialog {
    /**
     * Null when nothing is open, after dismiss, or when the last show could not attach a window.
     */
    private static ProgressDialog dialog;
    /** The screen the open dialog belongs to. */
    private static Context owner;

    public static ProgressDialog show(Context context) {
        return show(context, null, false, null);
    }

    public static ProgressDialog show(Context context, String message) {
        return show(context, message, false, null);
    }

    public static ProgressDialog show(Context context, boolean cancelable) {
        return show(context, null, cancelable, null);
    }

    public static ProgressDialog show(Context context, String message, boolean cancelable) {
        return show(context, message, cancelable, null);
    }

    public static synchronized ProgressDialog show(Context context, String message, boolean cancelable,
                                                   DialogInterface.OnCancelListener cancelListener) {
        // Reuse needs the very same context instance (identity, not equals) and a dialog still on
        // screen; the new message, cancelable flag and listener replace the old ones.
        if (dialog != null && owner == context && dialog.isShowing()) {
            dialog.update(message, true, null, false);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
        // A dialog owned by another context is closed before the static reference is overwritten,
        // so no open window is left without a handle.
        dismiss();
        owner = context;
        dialog = new ProgressDialog(context, true, null, message, false);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // If show throws, the method returns null; owner stays set, but the dialog null check
        // above still forces a fresh dialog next time.
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // the window of the context is gone
            dialog = null;
        }
        return dialog;
    }

    /** A hint with an icon instead of the spinner; autoDismiss closes it after a second. */
    public static synchronized ProgressDialog show(Context context, Drawable icon, String message, boolean autoDismiss) {
        // Unlike the spinner show, this never updates the open dialog in place, even for the same
        // context.
        dismiss();
        owner = context;
        dialog = new ProgressDialog(context, false, icon, message, autoDismiss);
        try {
            dialog.show();
        } catch (RuntimeException e) {
            dialog = null;
        }
        return dialog;
    }

    public static ProgressDialog showLoading(Context context) {
        return show(context);
    }

    public static ProgressDialog showLoading(Context context, String message) {
        return show(context, message);
    }

    public static ProgressDialog showLoading(Context context, boolean cancelable) {
        return show(context, cancelable);
    }

    public static ProgressDialog showLoading(Context context, String message, boolean cancelable) {
        return show(context, message, cancelable);
    }

    public static ProgressDialog showLoading(Context context, String message, boolean cancelable,
                                             DialogInterface.OnCancelListener cancelListener) {
        return show(context, message, cancelable, cancelListener);
    }

    public static ProgressDialog showDialog(Context context, String message) {
        return show(context, message);
    }

    public static ProgressDialog showWithMessage(Context context, String message) {
        return show(context, message);
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        return show(context, message);
    }

    public static synchronized boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static synchronized void dismiss() {
        if (dialog != null) {
            // The references are dropped even when dismissing throws, so a dialog whose window
            // vanished is not kept for reuse.
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException e) {
                // the window of its context is already gone
            }
            dialog = null;
            owner = null;
        }
    }

    public static void dismissLoading() {
        dismiss();
    }

    public static void dismissDialog() {
        dismiss();
    }

    public static void dismissProgressDialog() {
        dismiss();
    }
}
