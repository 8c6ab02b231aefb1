/*
 * Shows a progress indicator with an optional message and icon, and can close itself one second
 * after it appears. The setters only store values. onCreate inflates the layout, and the three
 * bind methods copy the message, icon and loading state into the views. update changes those
 * values on a dialog that is already built, rebinds the views at once, and schedules its own
 * one-second dismissal when asked. Each bind method checks its view for null, so a layout that
 * lacks a view is still handled.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.TrigleLoadingView;
import im.yixin.qiye.R;

public class ProgressDialog extends Dialog {
    private Context context;
    private boolean loading = true;
    private String message;
    private Drawable icon;
    /**
     * Read only in onCreate; update takes its own flag and does not store it here.
     */
    private boolean autoDismiss;
    private ImageView iconView;
    private TextView messageView;
    private TrigleLoadingView loadingView;
    private int layoutRes;

    /**
     * layoutRes can point to any layout, but views are looked up by fixed ids, and the bind
     * methods skip any id the layout does not contain.
     */
    public ProgressDialog(Context context, int themeResId, int layoutRes) {
        super(context, themeResId);
        this.context = context;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;

        getWindow().setAttributes(layoutParams);

        this.layoutRes = layoutRes;
    }

    /**
     * The values are stored after this(...) has set up the window, and before onCreate binds them.
     */
    public ProgressDialog(Context context, boolean loading, Drawable icon, String message, boolean autoDismiss) {
        this(context, R.style.easy_dialog_style, R.layout.nim_easy_progress_dialog);
        setMessage(message);
        setLoading(loading);
        setIcon(icon);
        setAutoDismiss(autoDismiss);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        messageView = (TextView) findViewById(R.id.easy_progress_dialog_message);
        iconView = (ImageView) findViewById(R.id.load_icon);
        loadingView = (TrigleLoadingView) findViewById(R.id.easy_progress_bar);

        bindMessage();
        bindIcon();
        bindLoading();

        // dismiss one second after being shown
        if (getAutoDismiss()) {
            setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(final DialogInterface dialog) {
                    getWindow().getDecorView().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 1000);
                }
            });
        }
    }

    private void bindLoading() {
        if (loadingView != null) {
            if (loading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    private void bindIcon() {
        if (iconView != null) {
            if (icon != null) {
                iconView.setImageDrawable(icon);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty message neither hides the view nor clears its text, so an update with an empty
     * message leaves the earlier message on screen.
     */
    private void bindMessage() {
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    /**
     * Binds straight away, so it must be called after onCreate has found the views; before that
     * the view fields are null and the bind methods do nothing. The autoDismiss argument is not
     * stored, so getAutoDismiss keeps its earlier value.
     */
    public void update(String message, boolean loading, Drawable icon, boolean autoDismiss) {
        setMessage(message);
        setLoading(loading);
        setIcon(icon);

        bindMessage();
        bindIcon();
        bindLoading();
        // The delay is posted on the decor view, and the isShowing check makes the task do nothing
        // if the dialog was already closed during that second.
        if (autoDismiss) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }, 1000);
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean getAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

}
