/*
 * Wraps the Android runtime-permission flow: it requests only the permissions not yet held, then
 * turns the results into either a success callback or a single explanatory dialog.
 * requestPermission and requestPermissions start the flow. The Activity's result callback should
 * forward to onRequestPermissionsResult or handlePermissionResult, which pick a message by request
 * code and pass it to checkPermissionResults. On a denial, the dialog title is the request-code
 * message or, if that is empty, a per-permission description; its body is a per-permission
 * settings tip. Confirming the dialog opens the app's system settings.
 */
package im.yixin.qiye.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import im.yixin.app.qiye.common.permision.PermissionCallback;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        return requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * 申请权限
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        boolean needRequest = false;
        // Below Android 6.0 nothing is requested and false is returned, since permissions are
        // granted at install time.
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.M)) {//android6.0权限管理
            // Only permissions not yet granted are asked for; e.g. asking for camera and storage
            // while camera is already granted requests only storage.
            List<String> needRequestPermissions = new ArrayList<>(permissions.length);
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissions.add(permission);
                }
            }
            if (needRequestPermissions.size() > 0) {
                ActivityCompat.requestPermissions(activity,
                        needRequestPermissions.toArray(new String[needRequestPermissions.size()]), requestCode);
                // true means a system request is now pending and the answer will arrive in the
                // Activity's result callback. false means every permission is already held, or the
                // platform predates runtime permissions, and the caller can proceed at once.
                needRequest = true;
            }
        }
        return needRequest;
    }

    /**
     * 申请权限回调
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes no callback, so a denial only shows the dialog and a full grant does nothing
        // further.
        handlePermissionResult(activity, requestCode, permissions, grantResults, null);
    }

    public static void handlePermissionResult(Activity activity, int requestCode,
                                              @NonNull String[] permissions, @NonNull int[] grantResults, PermissionCallback callback) {
        String errorMsg = PermissionUtils.getPermissionMessage(requestCode);
        checkPermissionResults(activity, permissions, grantResults, errorMsg, callback);
    }

    public static void checkPermissionResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults, String errorMsg, PermissionCallback callback) {
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // not granted, so neither the callback nor a dialog fires.
        boolean allPermissionGranted = grantResults.length > 0;
        // get the permission denial
        for (int i = 0; i < grantResults.length; i++) {
            // Stops at the first denied permission, so at most one dialog is shown even when
            // several are denied, and onPermissionAllowed is skipped.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                showDeniedDialog(activity, permissions[i], errorMsg, callback);
                allPermissionGranted = false;
                break;
            }
        }
        if (allPermissionGranted && callback != null) {
            callback.onPermissionAllowed();
        }
    }

    /**
     * Request codes not listed here give an empty string, which makes showDeniedDialog fall back
     * to the permission-based description.
     */
    public static String getPermissionMessage(int requestCode) {
        String msg = "";
        switch (requestCode) {
            case 500:
                msg = AppState.getStringRes(R.string.can_not_use_sd);
                break;
            case 501:
                msg = AppState.getStringRes(R.string.can_not_use_camera);
                break;
            case 502:
                msg = AppState.getStringRes(R.string.auto_gen_stringid122);
                break;
            case 503:
                msg = AppState.getStringRes(R.string.auto_gen_stringid123);
                break;
            case 504:
                msg = AppState.getStringRes(R.string.auto_gen_stringid124);
                break;
            case 505:
                msg = AppState.getContext().getString(R.string.location_unavailable);
                break;
            case 6:
                msg = AppState.getStringRes(R.string.auto_gen_stringid125);
                break;
        }
        return msg;
    }

    private static void showDeniedDialog(Activity activity, String permission, String permissionDeclaration, PermissionCallback callback) {
        // The request-code message takes priority; the permission-based text is used only when
        // that message is null or empty.
        if (permissionDeclaration == null || permissionDeclaration.isEmpty()) {
            permissionDeclaration = describePermission(activity, permission);
        }
        String message = getPermissionSettingTip(activity, permission);
        showPermissionDialog(activity, permission, permissionDeclaration, message, callback);
    }

    /**
     * Permissions not listed here yield an empty string, so the dialog title can end up empty.
     */
    private static String describePermission(Activity activity, String permission) {
        String msg = "";
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                msg = activity.getString((R.string.location_unavailable));
                break;
            case Manifest.permission.RECORD_AUDIO:
                msg = AppState.getStringRes(R.string.auto_gen_stringid123);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                msg = AppState.getStringRes(R.string.can_not_use_sd);
                break;
            case Manifest.permission.CAMERA:
                msg = AppState.getStringRes(R.string.can_not_use_camera);
                break;
            case Manifest.permission.READ_CONTACTS:
                msg = AppState.getStringRes(R.string.auto_gen_stringid124);
                break;
        }
        return msg;
    }

    /**
     * Returns the text that tells the user how to enable this permission in settings; permissions
     * not listed give an empty string.
     */
    private static String getPermissionSettingTip(Activity activity, String permission) {
        String msg = "";
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                msg = activity.getString((R.string.open_location_permission));
                break;
            case Manifest.permission.CAMERA:
                msg = activity.getString((R.string.camera_tip));
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                msg = activity.getString((R.string.sd_tip));
                break;
            case Manifest.permission.READ_CONTACTS:
                msg = activity.getString((R.string.contact_tip));
                break;
            case Manifest.permission.RECORD_AUDIO:
                msg = activity.getString((R.string.audio_tip));
                break;
        }
        return msg;
    }

    private static void showPermissionDialog(final Activity activity, final String permission, String permissionDeclaration, String message, final PermissionCallback callback) {
        ConfirmDialog.show(activity, permissionDeclaration, message, AppState.getStringRes(R.string.iknow), false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onPermissionDenied is reported only when the user taps the dialog
                        // button, not when the denial arrives, and the app settings screen opens
                        // right after.
                        if(callback != null) {
                            callback.onPermissionDenied();
                        }
                        VersionUtils.openAppSettings(activity);
                    }
                });
    }
}
