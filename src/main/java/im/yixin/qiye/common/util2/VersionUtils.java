package im.yixin.qiye.common.util2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Method;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.upgrade.download.DownFileTask;

/**
 * Android version checks and the permission / settings screens that depend on them.
 */
public class VersionUtils {

    public static boolean isSdkAtLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    public static boolean isAtLeast(int api) {
        return isSdkAtLeast(api);
    }

    public static boolean isAtLeastApi(int api) {
        return isSdkAtLeast(api);
    }

    public static boolean isAtLeastSdk(int api) {
        return isSdkAtLeast(api);
    }

    public static boolean isAndroidVersionAtLeast(int api) {
        return isSdkAtLeast(api);
    }

    /**
     * Calls need Lollipop; older systems are restricted.
     */
    public static boolean isRestricted(Context context) {
        return !isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * The mock location switch can only be read before Marshmallow; later it is an app op.
     */
    public static boolean isSupportedVersion() {
        return !isSdkAtLeast(Build.VERSION_CODES.M);
    }

    @SuppressWarnings("deprecation")
    public static boolean isMockLocationEnabled() {
        ContentResolver resolver = AppState.getContext().getContentResolver();
        String value = Settings.Secure.getString(resolver, Settings.Secure.ALLOW_MOCK_LOCATION);
        return value != null && !"0".equals(value);
    }

    /**
     * The data kept for the account was written by this version of the app (or none recorded yet).
     */
    public static boolean isCurrentVersion() {
        int last = AccountPrefs.getLastVersion();
        return last == 0 || last == AppInfo.getVersionCode();
    }

    /**
     * An upgrade package is being downloaded.
     */
    public static boolean isUpgrading() {
        DownFileTask task = DownFileTask.mDownFileTask;
        return task != null && task.isRunning();
    }

    public static boolean isSilentMode() {
        AudioManager am = (AudioManager) AppState.getContext().getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    // ---- overlay permission

    public static boolean hasPermission(Activity activity, int requestCode) {
        if (!isSdkAtLeast(Build.VERSION_CODES.M)) {
            return true;
        }
        return Settings.canDrawOverlays(activity);
    }

    /**
     * Opens the overlay permission screen; the answer comes to onActivityResult under requestCode.
     * False when the screen could not be opened.
     */
    public static boolean requestPermission(Activity activity, int requestCode) {
        if (!isSdkAtLeast(Build.VERSION_CODES.M)) {
            return false;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- app ops

    /**
     * Whether the app op (by its number) is allowed for this app.
     */
    public static boolean checkOpPermission(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object mode = method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            return mode instanceof Integer && (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Opens the app's settings where the op can be allowed. False when they could not be opened.
     */
    public static boolean openOpSettings(Activity activity, int op) {
        return startAppDetails(activity);
    }

    public static void openAppSettings(Activity activity) {
        startAppDetails(activity);
    }

    public static void openSettings(Activity activity) {
        startAppDetails(activity);
    }

    private static boolean startAppDetails(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- views under a translucent status bar

    /**
     * Moves a view placed at the top of a full-screen window below the status bar.
     */
    public static void applyTo(View view) {
        if (view == null || !isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            return;
        }
        Context context = view.getContext();
        if (context instanceof Activity) {
            int flags = ((Activity) context).getWindow().getAttributes().flags;
            if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0
                    && (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                return;
            }
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += DensityUtils.getStatusBarHeight(context);
            view.setLayoutParams(lp);
        }
    }

    public static void fitToWindow(View view) {
        applyTo(view);
    }
}
