/*
 * Shows short toasts through ToastManager, always passing an application context: the caller's
 * context is converted, and a null context falls back to AppState's.
 */
package im.yixin.qiye.common.util2;

import android.content.Context;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.widget.ToastManager;

public class ToastUtils {
    private static Context resolveContext(Context context) {
        if (context == null) {
            context = AppState.getContext().getApplicationContext().getApplicationContext();
        } else {
            context = context.getApplicationContext();
        }
        return context;
    }

    public static void showToast(String tip) {
        showToast(null, tip);
    }

    /**
     * The string resource is resolved against the application context before it is shown.
     */
    public static void showToast(Context context, int messgId) {
        context = resolveContext(context);
        showToast(context, context.getString(messgId));
    }

    public static void showToast(Context context, String tip) {
        context = resolveContext(context);
        ToastManager.getInstance().showShort(tip, context);
    }
}
