/*
 * Shows toasts so that a new one from this manager cancels the one before it. Each show call
 * passes text and a duration to display. display cancels the toast in the static currentToast
 * field, builds a fresh CustomToast, stores it and shows it. All of this runs under the instance's
 * lock.
 */
package im.yixin.b.qiye.common.ui.widget;

import android.content.Context;
import android.widget.Toast;

import im.yixin.qiye.common.util.Logger;

/**
 * Toast单例，作清除前一个Toast。
 */
public class ToastManager {

    private static ToastManager instance;
    private final Object lock = new Object();

    public static CustomToast currentToast;

    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    /**
     * 显示长时间的Toast
     *
     * @param text 显示文字
     */
    public void showLong(String text, Context context) {
        this.display(text, Toast.LENGTH_LONG, context);
    }

    /**
     * 显示长时间的Toast
     *
     * @param resId 显示文字ID
     */
    public void showLongRes(int resId, Context context) {
        // getString runs outside display's try block, so an unknown resId throws to the caller
        // instead of being logged.
        this.display(context.getString(resId), Toast.LENGTH_LONG, context);
    }

    /**
     * 显示短时间的Toast
     *
     * @param text 显示文字
     */
    public void showShort(String text, Context context) {
        this.display(text, Toast.LENGTH_SHORT, context);
    }

    /**
     * 生成并显示一个CustomToast
     *
     * @param text     显示文字
     * @param duration 显示持续时间
     */
    private void display(String text, int duration, Context context) {
        try {
            synchronized (lock) {
                // Cancelling before replacing under the lock keeps two calls on this instance from
                // both showing and leaving two toasts visible.
                cancelCurrent();
                currentToast = CustomToast.makeText(context, text, duration);
                currentToast.show();
            }

        } catch (Exception e) {
            // Any failure in inflating or showing is only logged, for example building a toast on
            // a thread without a Looper, and currentToast may then hold an unshown toast.
            Logger.e("YXWToast", "YXWToast::show::error::toast crash");
        }
    }

    /**
     * 取消当前的Toast
     */
    private void cancelCurrent() {
        if (currentToast != null) {
            // Cancel hides the old toast at once even if its duration has not run out.
            currentToast.cancel();
            currentToast = null;
        }
    }

}
