/*
 * A full-screen, non-cancelable dialog that shows a hint text next to an animated GIF, with one
 * animation each for sending, success and failure. After success it can close itself and finish
 * the owning Activity after 1800 ms. After failure it only closes itself, after 1200 ms.
 */
package im.yixin.b.qiye.common.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.gif.GifView;
import im.yixin.qiye.R;

public class LoadingDialog extends Dialog {
    private Activity activity;

    private TextView hintView;

    private GifView gifView;

    public LoadingDialog(Context context) {
        this(context, R.style.easy_dialog_style);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // The context must be an Activity, because a success with isFinished calls finish() on it;
        // any other Context throws ClassCastException here.
        activity = (Activity) context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anim_dialog_layout);
        setCancelable(false);
        gifView = (GifView) findViewById(R.id.gifview);
        hintView = (TextView) findViewById(R.id.hint);
    }

    /**
     * hintView and gifView are assigned in onCreate, which Dialog runs on the first show(), so
     * call show() before this method or the other show and set methods.
     */
    public void showSending(String hint) {
        hintView.setText(hint);
        gifView.setGifResource(R.raw.anim_sending);
        gifView.play();
    }
    
    public void setHint(String hint) {
    	hintView.setText(hint);
    }

    public void showSucceed(String hint, boolean isFinished) {
        hintView.setText(hint);
        gifView.stop();
        gifView.setGifResource(R.raw.anim_send_succeed);
        gifView.play();
        if (isFinished) {
            // Runs through the hint view's handler. The GIF is set back to the sending animation
            // so a reused dialog starts from it, and dismiss is skipped if the dialog is already
            // closed.
            hintView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gifView.stop();
                    gifView.setGifResource(R.raw.anim_sending);
                    if (isShowing()) {
                        dismiss();
                    }
                    activity.finish();
                }
            }, 1800);
        }
    }

    public void showFailed(String hint) {
        hintView.setText(hint);
        gifView.stop();
        gifView.setGifResource(R.raw.anim_send_failed);
        gifView.play();
        hintView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 1200);
    }
}
