package im.yixin.b.qiye.common.config.web;

import android.content.Context;
import android.webkit.WebView;

import im.yixin.app.qiye.model.state.AppState;

/**
 * Debug switches for the app's web pages, turned on from the feedback screen.
 */
public class WebDebugConfig {

    /** Lets the pages be inspected from a desktop browser. */
    public static void setEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /** Pages may use every bridge action without the permission check (read by AppConfig). */
    public static void setDebugMode(boolean debug) {
        Context context = AppState.getContext();
        if (context != null) {
            context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                    .putBoolean("debug_mode", debug).apply();
        }
    }
}
