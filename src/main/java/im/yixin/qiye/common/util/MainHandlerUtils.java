/*
 * Lazily creates one Handler on the main looper and hands it to every caller; the context only
 * supplies that looper.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.os.Handler;

public final class MainHandlerUtils {
    private static Handler mainHandler;

    public static final Handler getMainHandler(Context context) {
        if (mainHandler == null) {
            mainHandler = new Handler(context.getMainLooper());
        }
        return mainHandler;
    }
}
