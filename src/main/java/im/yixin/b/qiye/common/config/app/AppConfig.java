package im.yixin.b.qiye.common.config.app;

import android.content.Context;
import android.content.SharedPreferences;

import im.yixin.app.qiye.model.state.AppState;

/**
 * Switches of this build of the app, read from the "app_config" settings (each has a default):
 * which features are on, debugging, and the account the login screen starts with.
 */
public class AppConfig {
    private static final String FILE = "app_config";

    /** Account the login screen is filled with when none was used before ("" : none). */
    public static String adminEmail = setting("admin_email", "");
    /** Password the login screen is filled with ("" : none). */
    public static String adminPassword = setting("admin_password", "");

    private static SharedPreferences prefs() {
        Context context = AppState.getContext();
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String setting(String key, String def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getString(key, def);
    }

    private static boolean flag(String key, boolean def) {
        SharedPreferences prefs = prefs();
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    /** Web pages may be debugged. */
    public static boolean getDebugMode() {
        return flag("debug_mode", false);
    }

    /** Contacts' online states are cached. */
    public static boolean isCacheEnabled() {
        return flag("cache_enabled", true);
    }

    /** Desktop login of the account is offered. */
    public static boolean isLoginEnabled() {
        return flag("login_enabled", true);
    }

    /** Feedback (and pushed notices) are offered. */
    public static boolean isPushEnabled() {
        return flag("push_enabled", true);
    }

    /** Audio and video calls are offered in chats. */
    public static boolean isUpdateEnabled() {
        return flag("update_enabled", true);
    }
}
