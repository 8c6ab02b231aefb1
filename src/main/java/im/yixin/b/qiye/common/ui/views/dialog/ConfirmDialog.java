/*
 * Extends CommonDialog with static factories that all go through the private build, which turns
 * each text argument into a CharSequence, keeps the listener in a field and wires the buttons. The
 * ok button always exists, with the default ok label when no text is given, while the cancel
 * button exists only with a cancel text. Each button closes the dialog and then calls onOk or
 * onCancel, which dispatch on the listener's type; cancelling by back key or outside touch also
 * reaches onCancel. Resource-id overloads pass ints that are boxed to Integer and resolved in the
 * same place as strings.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import im.yixin.qiye.R;

/**
 * A title, a message and one or two buttons. Texts are given as strings or string resources
 * (0 or null: none); the listener is a ConfirmListener (ok / cancel) or a View.OnClickListener
 * (called for the ok button). Without a cancel text only the ok button shows.
 */
public class ConfirmDialog extends CommonDialog {

    public interface ConfirmListener {
        void doOkAction();

        void doCancelAction();
    }

    /**
     * A ConfirmListener, a View.OnClickListener or null; its type decides what onOk and onCancel
     * call.
     */
    private Object listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    private static CharSequence text(Context context, Object value) {
        // Null and resource id 0 both mean no text; other integers are string resources, and
        // anything else goes through toString.
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            int res = (Integer) value;
            return res == 0 ? null : context.getString(res);
        }
        return value.toString();
    }

    /**
     * Builds the dialog; it is not shown yet. A button closes it before its listener runs.
     */
    private static ConfirmDialog build(Context context, Object title, Object message, Object ok, Object cancel,
                                      boolean cancelable, Object listener) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(text(context, title));
        dialog.setMessage(text(context, message));
        CharSequence okText = text(context, ok);
        CharSequence cancelText = text(context, cancel);
        // Empty or missing ok text gets the default label, so the ok button is always there; the
        // expired-file factories pass null and get the ok string this way.
        if (TextUtils.isEmpty(okText)) {
            okText = context.getString(R.string.ok);
        }
        dialog.listener = listener;
        // With cancelable false the back key and outside touch do nothing, and only the buttons
        // close the dialog.
        dialog.setCancelable(cancelable);
        // Dismiss comes first, then onOk: a ConfirmListener gets doOkAction, a
        // View.OnClickListener gets the button click.
        dialog.setPositiveButton(okText, v -> {
            dialog.dismiss();
            dialog.onOk(v);
        });
        if (!TextUtils.isEmpty(cancelText)) {
            dialog.setNegativeButton(cancelText, v -> {
                dialog.dismiss();
                dialog.onCancel();
            });
        }
        // Back key or outside touch cancels the dialog and calls doCancelAction too; dismiss from
        // the buttons doesn't fire this listener, so the cancel button calls doCancelAction only
        // once.
        dialog.setOnCancelListener(d -> dialog.onCancel());
        return dialog;
    }

    private void onOk(View button) {
        // A listener of neither type, or none, makes ok only close the dialog.
        if (listener instanceof ConfirmListener) {
            ((ConfirmListener) listener).doOkAction();
        } else if (listener instanceof View.OnClickListener) {
            ((View.OnClickListener) listener).onClick(button);
        }
    }

    private void onCancel() {
        // Only a ConfirmListener hears about cancel; with a View.OnClickListener or none, cancel
        // only closes.
        if (listener instanceof ConfirmListener) {
            ((ConfirmListener) listener).doCancelAction();
        }
    }

    private static ConfirmDialog shown(ConfirmDialog dialog) {
        dialog.show();
        return dialog;
    }

    /**
     * The tip shown when an expired file blocks an action: 0 the file itself expired, 1 a merged
     * message holds expired files (can't forward), 2 the same while adding to favourites.
     */
    private static int expiredTip(int type) {
        // Any type other than 1 or 2, negative values included, gets the file tip.
        switch (type) {
            case 1:
                return R.string.expired_tip_merge_forward;
            case 2:
                return R.string.expired_tip_merge_favor;
            default:
                return R.string.expired_tip_file;
        }
    }

    // ---- factories: create*/build/confirm/alert/newDialog return the dialog, show* also show it.
    // Shapes: (title, message, ok, cancel, cancelable, ConfirmListener), (title, message, ok,
    // cancelable, OnClickListener) with one button, (title, message, cancelable, ConfirmListener)
    // with default ok/cancel, (message, ok) a plain notice, (expiredType, OnClickListener).

    public static ConfirmDialog alert(Context context, CharSequence message, CharSequence ok) {
        // A plain notice: no title, one ok button, cancelable, no listener.
        return build(context, null, message, ok, null, true, null);
    }

    public static ConfirmDialog build(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        // The cast to Object makes the call resolve to the private build; without it Java would
        // pick this overload again and recurse without end.
        return build(context, title, message, ok, cancel, cancelable, (Object) listener);
    }

    public static ConfirmDialog confirm(Context context, int title, int message, int ok, int cancel, boolean cancelable, ConfirmListener listener) {
        // int arguments don't fit the CharSequence overload, so they are boxed and go to the
        // private build, which reads them as resource ids.
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog create(Context context, int title, int message, int ok, int cancel, boolean cancelable, ConfirmListener listener) {
        // Same dialog as confirm.
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog create(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog create(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        // No cancel text, so only ok shows; its click goes to the OnClickListener, and a back-key
        // cancel calls nothing.
        return build(context, title, message, ok, null, cancelable, listener);
    }

    public static ConfirmDialog create(Context context, CharSequence title, CharSequence message, CharSequence ok, boolean cancelable, View.OnClickListener listener) {
        return build(context, title, message, ok, null, cancelable, listener);
    }

    public static ConfirmDialog create(Context context, CharSequence title, CharSequence message, boolean cancelable, ConfirmListener listener) {
        // Default ok and cancel labels from resources; the listener gets doOkAction or
        // doCancelAction.
        return build(context, title, message, R.string.ok, R.string.cancel, cancelable, listener);
    }

    public static ConfirmDialog create(Context context, CharSequence title, CharSequence message, CharSequence ok, View.OnClickListener listener) {
        // Always cancelable, with a single ok button.
        return build(context, title, message, ok, null, true, listener);
    }

    public static ConfirmDialog create(Context context, CharSequence message, CharSequence ok) {
        // Message and ok label only; with no listener, both tapping ok and cancelling only close.
        return build(context, null, message, ok, null, true, null);
    }

    public static ConfirmDialog create(Context context, int expiredType, View.OnClickListener listener) {
        // The message comes from expiredTip, e.g. type 1 gives the merged-forward tip; ok gets the
        // default label because null is passed.
        return build(context, null, expiredTip(expiredType), null, null, true, listener);
    }

    public static ConfirmDialog createAlert(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        return build(context, title, message, ok, null, cancelable, listener);
    }

    public static ConfirmDialog createConfirm(Context context, int title, int message, int ok, int cancel, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog createConfirm(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog createConfirm(Context context, int title, int message, boolean cancelable, ConfirmListener listener) {
        // Resource ids for title and message, default labels for both buttons.
        return build(context, title, message, R.string.ok, R.string.cancel, cancelable, listener);
    }

    public static ConfirmDialog createConfirmDialog(Context context, int title, int message, int ok, int cancel, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog createConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog createConfirmDialog(Context context, int title, int message, boolean cancelable, ConfirmListener listener) {
        // Same as createConfirm with resource ids and default labels.
        return build(context, title, message, R.string.ok, R.string.cancel, cancelable, listener);
    }

    public static ConfirmDialog createConfirmDialog(Context context, CharSequence title, CharSequence message, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, R.string.ok, R.string.cancel, cancelable, listener);
    }

    public static ConfirmDialog createCustomConfirmDialog(Context context, int title, int message, int ok, int cancel, boolean cancelable, ConfirmListener listener) {
        // Every label is a resource id; a cancel id of 0 becomes null in text and drops the cancel
        // button.
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog createDialog(Context context, int title, int message, int ok, int cancel, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog createDialog(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog createDialog(Context context, CharSequence title, CharSequence message, boolean cancelable, ConfirmListener listener) {
        // Both buttons with the default labels.
        return build(context, title, message, R.string.ok, R.string.cancel, cancelable, listener);
    }

    public static ConfirmDialog createDialog(Context context, CharSequence message, CharSequence ok) {
        return build(context, null, message, ok, null, true, null);
    }

    public static ConfirmDialog createNoticeDialog(Context context, CharSequence message, CharSequence ok) {
        // Same notice as alert.
        return build(context, null, message, ok, null, true, null);
    }

    public static ConfirmDialog createOkCancelDialog(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog createOkCancelDialog(Context context, CharSequence title, CharSequence message, boolean cancelable, ConfirmListener listener) {
        // Both buttons with default labels; the overload above takes explicit labels.
        return build(context, title, message, R.string.ok, R.string.cancel, cancelable, listener);
    }

    public static ConfirmDialog createOkDialog(Context context, CharSequence title, CharSequence message, CharSequence ok, View.OnClickListener listener) {
        return build(context, title, message, ok, null, true, listener);
    }

    public static ConfirmDialog createOneButton(Context context, CharSequence title, CharSequence message, CharSequence ok, boolean cancelable, View.OnClickListener listener) {
        // One ok button, cancelable as given.
        return build(context, title, message, ok, null, cancelable, listener);
    }

    public static ConfirmDialog createSingleButtonDialog(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        return build(context, title, message, ok, null, cancelable, listener);
    }

    public static ConfirmDialog createTipDialog(Context context, CharSequence title, CharSequence message, CharSequence ok, boolean cancelable, View.OnClickListener listener) {
        // Single ok button; the dialog is returned without being shown.
        return build(context, title, message, ok, null, cancelable, listener);
    }

    public static ConfirmDialog createWithButtonText(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog newDialog(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        // Same as build with explicit labels.
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static ConfirmDialog newDialog(Context context, CharSequence title, CharSequence message, boolean cancelable, ConfirmListener listener) {
        return build(context, title, message, R.string.ok, R.string.cancel, cancelable, listener);
    }

    public static ConfirmDialog show(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        // Builds and shows at once; the dialog is already on screen, so later setters reach its
        // views through refresh.
        return shown(build(context, title, message, ok, cancel, cancelable, listener));
    }

    public static ConfirmDialog show(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        // Resource-id form of the single-button dialog, shown at once.
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog show(Context context, CharSequence title, CharSequence message, CharSequence ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog show(Context context, CharSequence message, CharSequence ok) {
        // A shown notice with no listener.
        return shown(build(context, null, message, ok, null, true, null));
    }

    public static ConfirmDialog show(Context context, int expiredType, View.OnClickListener listener) {
        // Shows the expired-file tip for the given type with one ok button that calls the
        // listener.
        return shown(build(context, null, expiredTip(expiredType), null, null, true, listener));
    }

    public static ConfirmDialog showAlert(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showAlert(Context context, CharSequence title, CharSequence message, CharSequence ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showConfirm(Context context, int title, int message, int ok, int cancel, boolean cancelable, ConfirmListener listener) {
        return shown(build(context, title, message, ok, cancel, cancelable, listener));
    }

    public static ConfirmDialog showConfirm(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        return shown(build(context, title, message, ok, cancel, cancelable, listener));
    }

    public static ConfirmDialog showConfirm(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showConfirm(Context context, CharSequence title, CharSequence message, CharSequence ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showConfirm(Context context, int expiredType, View.OnClickListener listener) {
        // Builds the same expired-file dialog as show(context, expiredType, listener).
        return shown(build(context, null, expiredTip(expiredType), null, null, true, listener));
    }

    public static ConfirmDialog showConfirmDialog(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showConfirmSimple(Context context, int expiredType, View.OnClickListener listener) {
        return shown(build(context, null, expiredTip(expiredType), null, null, true, listener));
    }

    public static ConfirmDialog showDialog(Context context, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel, boolean cancelable, ConfirmListener listener) {
        // Two buttons, shown at once; an empty or null cancel text drops the cancel button.
        return shown(build(context, title, message, ok, cancel, cancelable, listener));
    }

    public static ConfirmDialog showDialog(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showDialog(Context context, CharSequence title, CharSequence message, CharSequence ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showDialog(Context context, CharSequence message, CharSequence ok) {
        return shown(build(context, null, message, ok, null, true, null));
    }

    public static ConfirmDialog showDialog(Context context, int expiredType, View.OnClickListener listener) {
        return shown(build(context, null, expiredTip(expiredType), null, null, true, listener));
    }

    public static ConfirmDialog showErrorDialog(Context context, int expiredType, View.OnClickListener listener) {
        // Same expired-file dialog as the other expiredType overloads.
        return shown(build(context, null, expiredTip(expiredType), null, null, true, listener));
    }

    public static ConfirmDialog showFileExpired(Context context, int expiredType, View.OnClickListener listener) {
        return shown(build(context, null, expiredTip(expiredType), null, null, true, listener));
    }

    public static ConfirmDialog showHintDialog(Context context, int expiredType, View.OnClickListener listener) {
        return shown(build(context, null, expiredTip(expiredType), null, null, true, listener));
    }

    public static ConfirmDialog showInvalidFileDialog(Context context, int expiredType, View.OnClickListener listener) {
        return shown(build(context, null, expiredTip(expiredType), null, null, true, listener));
    }

    public static ConfirmDialog showMessage(Context context, CharSequence message, CharSequence ok) {
        // A shown notice: no title, ok only, no listener.
        return shown(build(context, null, message, ok, null, true, null));
    }

    public static ConfirmDialog showMessageAlert(Context context, CharSequence title, CharSequence message, CharSequence ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showNotice(Context context, CharSequence title, CharSequence message, CharSequence ok, boolean cancelable, View.OnClickListener listener) {
        // Single ok button under a title, shown at once.
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showNotice(Context context, CharSequence message, CharSequence ok) {
        return shown(build(context, null, message, ok, null, true, null));
    }

    public static ConfirmDialog showOneButtonDialog(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showPermissionDialog(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        // Resource ids for title, message and ok; there is no cancel button, and a back-key cancel
        // reaches no listener.
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showTip(Context context, int title, int message, int ok, boolean cancelable, View.OnClickListener listener) {
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static ConfirmDialog showTip(Context context, int expiredType, View.OnClickListener listener) {
        // A shown expired-file tip; type 0 or any unknown value gives the file tip.
        return shown(build(context, null, expiredTip(expiredType), null, null, true, listener));
    }
}
