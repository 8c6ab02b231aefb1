/*
 * Keeps the user's notification settings in a private SharedPreferences file, opened through the
 * app context from AppState on every call. A master on/off flag is stored apart from the
 * status-bar config. loadConfig builds a fresh StatusBarNotificationConfig and lays each stored
 * key over that field's own default. saveConfig writes the same seven keys back in one batched
 * edit.
 */
package im.yixin.b.qiye.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import im.yixin.app.qiye.model.state.AppState;

/**
 * The user's notification settings: whether new messages are announced at all, and how
 * (sound, vibration, badge, LED).
 */
public class NotificationPrefs {
    private static final String FILE = "notification_prefs";

    private static SharedPreferences prefs() {
        return AppState.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getNotifyToggle() {
        // Defaults to true, so notifications stay on until the user turns them off.
        return prefs().getBoolean("NOTIFY_TOGGLE", true);
    }

    public static void setNotifyToggle(boolean on) {
        prefs().edit().putBoolean("NOTIFY_TOGGLE", on).apply();
    }

    public static StatusBarNotificationConfig loadConfig() {
        SharedPreferences p = prefs();
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        // Each read passes the new config's own field as the default, so a key never saved keeps
        // the SDK default instead of false, 0 or null.
        config.ring = p.getBoolean("RING", config.ring);
        config.vibrate = p.getBoolean("VIBRATE", config.vibrate);
        config.showBadge = p.getBoolean("SHOW_BADGE", config.showBadge);
        config.notificationSound = p.getString("SOUND", config.notificationSound);
        config.ledARGB = p.getInt("LED_ARGB", config.ledARGB);
        config.ledOnMs = p.getInt("LED_ON_MS", config.ledOnMs);
        config.ledOffMs = p.getInt("LED_OFF_MS", config.ledOffMs);
        return config;
    }

    public static void saveConfig(StatusBarNotificationConfig config) {
        // apply() writes to disk in the background, but the in-memory values change at once, so a
        // loadConfig right after sees them. A null notificationSound removes the SOUND key, and
        // the next load falls back to the default sound.
        prefs().edit()
                .putBoolean("RING", config.ring)
                .putBoolean("VIBRATE", config.vibrate)
                .putBoolean("SHOW_BADGE", config.showBadge)
                .putString("SOUND", config.notificationSound)
                .putInt("LED_ARGB", config.ledARGB)
                .putInt("LED_ON_MS", config.ledOnMs)
                .putInt("LED_OFF_MS", config.ledOffMs)
                .apply();
    }
}
