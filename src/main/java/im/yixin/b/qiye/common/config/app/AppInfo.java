/*
 * Reads the app's version from its PackageInfo, its key and secret from the manifest's application
 * meta-data, and a device id from the system settings. Each lookup goes through AppState's context
 * at call time. A package that cannot be found gives empty text or zero.
 */
package im.yixin.b.qiye.common.config.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;

/**
 * The app's identity: version from the package, keys from the manifest's meta-data
 * (APP_KEY, APP_SECRET), device id from the system.
 */
public class AppInfo {
    private static final String META_APP_KEY = "APP_KEY";
    private static final String META_APP_SECRET = "APP_SECRET";

    private static PackageInfo packageInfo() {
        Context context = AppState.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String meta(String key) {
        Context context = AppState.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // Meta-data values may be numbers or booleans as well as strings, so the value becomes
            // text through toString. A missing bundle or key gives empty text.
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** versionName, e.g. "1.0". */
    public static String getVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** versionCode. */
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static int getBuildNumber() {
        return getVersionCode();
    }

    /** versionName.versionCode, e.g. "1.0.1". */
    public static String getFullVersion() {
        // Example: versionName 2.3 and versionCode 15 give 2.3.15; when the package cannot be
        // read, the result is ".0".
        return getVersion() + "." + getVersionCode();
    }

    public static String getAppKey() {
        return meta(META_APP_KEY);
    }

    /** The first eight characters of the app key. */
    public static String getAppKeyPrefix() {
        String key = getAppKey();
        // Keys of eight characters or fewer are returned whole.
        return key.length() > 8 ? key.substring(0, 8) : key;
    }

    public static String getAppSecret() {
        return meta(META_APP_SECRET);
    }

    /** The device's id: the system's Android id, or a random id the app keeps when there is none. */
    public static String getMacId() {
        Context context = AppState.getContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The system's ANDROID_ID is used when it exists. Otherwise a random UUID with its dashes
        // removed is made once, stored in the app_info settings and returned on every later call.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
