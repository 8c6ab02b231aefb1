/*
 * Holds title, message, input and button settings in fields and pushes them into a layout's views
 * through refresh, which each setter calls. Before onCreate the views don't exist and refresh
 * returns at once; onCreate inflates the layout, finds the views by id and calls refresh, so
 * settings made before and after show both take effect. The input starts as a detached EditText so
 * it can be filled early, and onCreate moves its text into the layout's own field. The static
 * factories resolve string or resource arguments and wire ok and cancel buttons that close the
 * dialog, then call a DialogListener or View.OnClickListener.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;

/**
 * A dialog with a title, a message, an optional input field and up to two buttons. Button
 * listeners set on an instance run without closing it (the caller dismisses); the static
 * factories close it before calling back. A custom layout may replace the default one if it uses
 * the same view ids.
 */
public class CommonDialog extends Dialog {

    public interface DialogListener {
        void doOkAction();

        void doCancelAction();
    }

    private final Context context;
    private final int layoutId;

    private CharSequence title;
    private boolean titleVisible = true;
    private CharSequence message;
    private boolean messageVisible = true;
    private CharSequence editText;
    /**
     * False by default; setEditText and getEditView turn it on, so the field stays hidden unless
     * one of them is called.
     */
    private boolean editVisible;
    private boolean editSingleLine;
    private CharSequence positiveText;
    private View.OnClickListener positiveListener;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;
    /**
     * Null keeps the layout's own colours; setDividerColor and setDialogBackgroundColor fill them.
     */
    private Integer dividerColor;
    private Integer backgroundColor;

    /**
     * Found in onCreate; null before it and for any id the layout lacks, which refresh checks view
     * by view.
     */
    private View rootView;
    private View titleArea;
    private TextView titleView;
    private TextView messageView;
    private EditText editView;
    private Button positiveButton;
    private Button negativeButton;
    private View buttonDivider;

    public CommonDialog(Context context) {
        this(context, R.layout.nim_easy_alert_dialog, R.style.dialog_default_style);
    }

    public CommonDialog(Context context, int layoutId, int themeId) {
        super(context, themeId);
        this.context = context;
        this.layoutId = layoutId;
        // A detached field so that setEditText and getEditView work before onCreate; onCreate
        // swaps in the layout's field.
        editView = new EditText(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        // These ids come from the default layout; a custom layout may leave some out, and the
        // matching settings are then skipped.
        rootView = findViewById(R.id.easy_alert_dialog_layout);
        if (rootView != null) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            if (lp != null) {
                // Forces the root to the shared dialog width whatever the layout declares.
                lp.width = DensityUtils.getDialogWidth();
                rootView.setLayoutParams(lp);
            }
        }
        titleArea = findViewById(R.id.easy_dialog_title_view);
        titleView = findViewById(R.id.easy_dialog_title_text_view);
        messageView = findViewById(R.id.easy_dialog_message_text_view);
        positiveButton = findViewById(R.id.easy_dialog_positive_btn);
        negativeButton = findViewById(R.id.easy_dialog_negative_btn);
        buttonDivider = findViewById(R.id.easy_dialog_btn_divide_view);
        EditText layoutEdit = findViewById(R.id.easy_dialog_edit_text);
        // Text given before onCreate is copied over and the layout field then replaces the
        // detached one, so getEditMessage reads what the user types. If the layout has no such
        // field, the detached one stays with its text.
        if (layoutEdit != null) {
            layoutEdit.setText(editView.getText());
            editView = layoutEdit;
        }
        refresh();
    }

    /** Applies the stored texts, listeners and colours to the views (once they exist). */
    private void refresh() {
        // True before onCreate, when setters only store values, and also for a layout that has
        // none of these three views.
        if (titleView == null && messageView == null && positiveButton == null) {
            return;
        }
        // The title shows only when visible and non-empty, and the same decision hides the whole
        // title area, not just the text.
        boolean showTitle = titleVisible && !TextUtils.isEmpty(title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
        if (titleArea != null) {
            titleArea.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
        if (messageView != null) {
            boolean showMessage = messageVisible && !TextUtils.isEmpty(message);
            messageView.setText(message);
            messageView.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        }
        if (editView != null) {
            editView.setVisibility(editVisible ? View.VISIBLE : View.GONE);
            editView.setSingleLine(editSingleLine);
        }
        // Each call reports whether its button is shown; the divider between the buttons needs
        // both.
        boolean hasPositive = button(positiveButton, positiveText, positiveListener);
        boolean hasNegative = button(negativeButton, negativeText, negativeListener);
        if (buttonDivider != null) {
            buttonDivider.setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);
            if (dividerColor != null) {
                buttonDivider.setBackgroundColor(dividerColor);
            }
        }
        if (rootView != null && backgroundColor != null) {
            rootView.setBackgroundColor(backgroundColor);
        }
    }

    private boolean button(Button button, CharSequence text, View.OnClickListener listener) {
        if (button == null) {
            return false;
        }
        // A button shows when it has text or a listener. Text is applied only when non-empty, so
        // setPositiveButton(null, listener) shows the button with the label from the layout.
        boolean show = !TextUtils.isEmpty(text) || listener != null;
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        // Set directly: a click doesn't close the dialog unless the listener does.
        button.setOnClickListener(listener);
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        return show;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        refresh();
    }

    public void setTitleVisible(boolean visible) {
        this.titleVisible = visible;
        refresh();
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        refresh();
    }

    public void setMessageVisible(boolean visible) {
        this.messageVisible = visible;
        refresh();
    }

    /** Shows the input field with the given text. */
    public void setEditText(CharSequence text) {
        // Setting text also makes the field visible and puts the cursor after the last character,
        // e.g. at 5 for "hello".
        editText = text;
        editVisible = true;
        editView.setText(text);
        if (text != null) {
            editView.setSelection(text.length());
        }
        refresh();
    }

    public void setEditTextSingleLine() {
        editSingleLine = true;
        refresh();
    }

    public EditText getEditView() {
        // Fetching the field marks it visible; the view itself changes on the next refresh, such
        // as the one in onCreate.
        editVisible = true;
        return editView;
    }

    /**
     * Reads whichever field is current: the detached one before onCreate, the layout's one after.
     */
    public String getEditMessage() {
        return editView.getText().toString();
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        refresh();
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        refresh();
    }

    public void addPositiveButton(CharSequence text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void addNegativeButton(CharSequence text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    public void addPositiveButtonListener(View.OnClickListener listener) {
        // Keeps an earlier label and falls back to the ok string only when none was set.
        setPositiveButton(positiveText != null ? positiveText : context.getString(R.string.ok), listener);
    }

    public void addNegativeButtonListener(View.OnClickListener listener) {
        setNegativeButton(negativeText != null ? negativeText : context.getString(R.string.cancel), listener);
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        refresh();
    }

    public void setDialogBackgroundColor(int color) {
        backgroundColor = color;
        refresh();
    }

    // ---- factories: create* return the dialog, show* also show it; it closes before the
    // listener is called

    private static CharSequence text(Context context, Object value) {
        // Integers are string resource ids, with 0 meaning no text; anything else uses toString,
        // and null stays null.
        if (value instanceof Integer) {
            return (Integer) value == 0 ? null : context.getString((Integer) value);
        }
        return value == null ? null : value.toString();
    }

    private static CommonDialog build(Context context, Object title, Object message, Object ok, Object cancel,
                                      boolean cancelable, final Object listener) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(text(context, title));
        dialog.setMessage(text(context, message));
        dialog.setCancelable(cancelable);
        CharSequence okText = text(context, ok);
        // An empty ok text gets the default ok label, so every factory dialog has an ok button.
        // The dialog closes first, then a DialogListener gets doOkAction or a View.OnClickListener
        // gets the click.
        dialog.setPositiveButton(TextUtils.isEmpty(okText) ? context.getString(R.string.ok) : okText, v -> {
            dialog.dismiss();
            if (listener instanceof DialogListener) {
                ((DialogListener) listener).doOkAction();
            } else if (listener instanceof View.OnClickListener) {
                ((View.OnClickListener) listener).onClick(v);
            }
        });
        CharSequence cancelText = text(context, cancel);
        // The cancel button exists only with a cancel text, and it calls doCancelAction only for a
        // DialogListener; a View.OnClickListener gets nothing.
        if (!TextUtils.isEmpty(cancelText)) {
            dialog.setNegativeButton(cancelText, v -> {
                dialog.dismiss();
                if (listener instanceof DialogListener) {
                    ((DialogListener) listener).doCancelAction();
                }
            });
        }
        return dialog;
    }

    private static CommonDialog shown(CommonDialog dialog) {
        dialog.show();
        return dialog;
    }

    public static CommonDialog createDialog(Context context, CharSequence title, CharSequence message, CharSequence ok,
                                            CharSequence cancel, boolean cancelable, DialogListener listener) {
        return build(context, title, message, ok, cancel, cancelable, listener);
    }

    public static CommonDialog createOkCancelDialog(Context context, CharSequence title, CharSequence message,
                                                    boolean cancelable, DialogListener listener) {
        // The R.string ids are boxed to Integer and resolved by text; title and message stay as
        // given.
        return build(context, title, message, R.string.ok, R.string.cancel, cancelable, listener);
    }

    public static CommonDialog createConfirmDialog(Context context, CharSequence title, CharSequence message,
                                                   boolean cancelable, DialogListener listener) {
        // Same labels and wiring as createOkCancelDialog.
        return build(context, title, message, R.string.ok, R.string.cancel, cancelable, listener);
    }

    public static CommonDialog show(Context context, CharSequence title, CharSequence message, CharSequence ok,
                                    boolean cancelable, View.OnClickListener listener) {
        // Cancel is null, so a single ok button shows and its click goes to the listener.
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static CommonDialog show(Context context, int title, int message, int ok, boolean cancelable,
                                    View.OnClickListener listener) {
        // Title, message and ok are resource ids here; 0 for any of them leaves that text out, and
        // ok then falls back to the default label.
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }

    public static CommonDialog showTipDialog(Context context, CharSequence title, CharSequence message,
                                             CharSequence ok, boolean cancelable, View.OnClickListener listener) {
        // The same single-button dialog as show, already on screen.
        return shown(build(context, title, message, ok, null, cancelable, listener));
    }
}
