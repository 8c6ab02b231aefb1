/*
 * Shows cloud disk toasts after a delay by posting a Runnable to one shared Handler built on the
 * main looper, so it can be called from any thread. Both overloads replace a null context with the
 * application context from AccountHelper, then use the shared toast utility for a string resource
 * id or for plain text.
 */
package im.yixin.b.qiye.module.clouddisk.util;

import android.content.Context;
import android.os.Handler;

import im.yixin.b.qiye.model.account.AccountHelper;

/**
 * 网盘Toast
 */
public class ToastUtils {
    /**
     * Created lazily on first use and reused by every later call.
     */
    private static Handler mHandler = null;

    public static void showToast(Context context, final int stringId, long delay) {
        if (context == null) {
            context = AccountHelper.getContext().getApplicationContext();
        }
        final Context toastContext = context;
        // The delay is in milliseconds; 0 posts the toast to run on a later pass of the main loop.
        sharedHandler(context).postDelayed(new Runnable() {
            @Override
            public void run() {
                im.yixin.qiye.common.util2.ToastUtils.showToast((toastContext), stringId);
            }
        }, delay);
    }

    public static void showToast(Context context, final String text, long delay) {
        if (context == null) {
            context = AccountHelper.getContext().getApplicationContext();
        }
        final Context toastContext = context;
        sharedHandler(context).postDelayed(new Runnable() {
            @Override
            public void run() {
                im.yixin.qiye.common.util2.ToastUtils.showToast((toastContext), text);
            }
        }, delay);
    }

    private static Handler sharedHandler(Context context) {
        if (context == null) {
            context = AccountHelper.getContext().getApplicationContext();
        }
        if (mHandler == null) {
            // Every context in the process returns the same main looper, so the context used to
            // create this handler does not matter.
            mHandler = new Handler(context.getMainLooper());
        }
        return mHandler;
    }
}
