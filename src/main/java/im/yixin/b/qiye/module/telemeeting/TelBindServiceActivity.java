/*
 * Checks whether the app may draw overlay windows and guides the user toward granting that
 * permission. Subclasses call checkFloatWindowPermission, which runs checkAlertWindowsPermission
 * first and checkSystemFloatWindowPermission second, and shows a different dialog for each
 * failure. Both dialogs ask VersionUtils to request the permission with request code 200.
 * onActivityResult receives that code, tests the permission again by the method that suits the SDK
 * level, and shows a toast when it is still missing. checkAlertWindowsPermission is public and
 * static, so it can run without an activity instance.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.AVChatSender;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class TelBindServiceActivity extends TActionBarActivity {

    private static final String TAG = "TelBindServiceActivity";
    public static final String ARG_NOWID = "arg_nowid";
    /**
     * Request code shared by the permission requests in both dialogs and matched in
     * onActivityResult; changing it in only one place would leave the result unhandled.
     */
    private static final int REQ_CODE_OVERLAY_PERMISSION = 200;

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

    }


    /**
     * Returns true only when both checkAlertWindowsPermission and checkSystemFloatWindowPermission
     * pass. Otherwise it shows a dialog and returns false at once. The dialog's outcome never
     * reaches this return value, so callers must check again later. Every call resets AVChatSender
     * before any check, whatever the result.
     */
    protected boolean checkFloatWindowPermission() {
        Context context = getContext();

        boolean result = false;
        AVChatSender.reset();
        // First gate, the static check by SDK level. When it fails, AVChatSender is marked
        // float-window-active and a dialog with a single acknowledge button is shown; that button
        // starts the permission request.
        if (!checkAlertWindowsPermission(TelBindServiceActivity.this)) {
            AVChatSender.setFloatWindowActive(true);
            ConfirmDialog.showDialog(getContext(),
                    AppState.getStringRes(R.string.login_kickout_title),
                    AppState.getFormattedString(R.string.auto_gen_stringid333,
                            context.getString(R.string.app_name)),
                    AppState.getStringRes(R.string.iknow), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks again at click time, so no request is made if the permission
                            // was granted while the dialog was open.
                            if (!VersionUtils.hasPermission(getContext(), REQ_CODE_OVERLAY_PERMISSION)) {
                                VersionUtils.requestPermission(getContext(), REQ_CODE_OVERLAY_PERMISSION);
                            }
                        }
                    });

        } else {
            // Second gate, reached only when the first passed. This dialog offers grant and
            // cancel, and cancel does nothing.
            if (!checkSystemFloatWindowPermission(context)) {
                ConfirmDialog.newDialog(getContext(),
                        "", AppState.getStringRes(R.string.auto_gen_stringid334),
                        AppState.getStringRes(R.string.permission_grant),
                        AppState.getStringRes(R.string.cancel),
                        false, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                boolean enable = VersionUtils.hasPermission(getContext(),
                                        REQ_CODE_OVERLAY_PERMISSION);
                                // Short-circuit: requestPermission runs only when the permission
                                // is missing, and the toast appears only when that request also
                                // returns false.
                                if ((enable || VersionUtils.requestPermission(getContext(), REQ_CODE_OVERLAY_PERMISSION))) {
                                    return;
                                }
                                ToastUtils.showToast(getContext(),
                                        AppState.getFormattedString(R.string.auto_gen_stringid139,
                                                getContext().getString(R.string.app_name)));
                            }

                            @Override
                            public void doCancelAction() {

                            }
                        }
                ).show();

            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true below API 19, because neither branch runs. On API 23 and up it asks
     * Settings.canDrawOverlays. On API 19 to 22 it calls the hidden AppOpsManager.checkOp by
     * reflection and counts any mode other than 0 as denied; if reflection throws, it logs and
     * returns false.
     */
    private boolean checkSystemFloatWindowPermission(Context context) {
        boolean result = true;
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            result = Settings.canDrawOverlays(context);
        } else if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                int mode = (Integer) AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class)
                        .invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
                if (mode != 0) {
                    result = false;//非允许状态
                }
            } catch (Exception e) {
                Logger.e(TAG, "check float permission failed:" + e.getMessage());
                result = false;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the overlay request is handled here; other request codes go to the superclass
        // alone.
        if (requestCode == REQ_CODE_OVERLAY_PERMISSION) {
            boolean hasPermission = true;
            // On API 26 and up the permission is tested by really adding a zero-size,
            // non-focusable, non-touchable overlay view and removing it at once. If either call
            // throws, hasPermission becomes false. On API 23 to 25 the settings check decides, and
            // below API 23 hasPermission stays true.
            if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
                try {
                    WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                    View view = new View(getApplicationContext());

                    // This branch runs only on API 26 and up, so the ternary always picks
                    // TYPE_APPLICATION_OVERLAY here.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                            VersionUtils.isSdkAtLeast(Build.VERSION_CODES.O) ?
                                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            PixelFormat.TRANSPARENT);

                    view.setLayoutParams(params);

                    windowManager.addView(view, params);
                    windowManager.removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                    hasPermission = false;
                }

            } else if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
                hasPermission = Settings.canDrawOverlays(this);
            }

            if (!hasPermission) {
                ToastUtils.showToast(this, R.string.open_float_window_failed);
            }
        }
    }

    /**
     * Decides by SDK level. Below API 19 it always returns true. API 19 to 22 use reflection on
     * the hidden checkOp, API 23 to 25 use Settings.canDrawOverlays, and API 26 and up use
     * checkOpNoThrow. Any exception during reflection yields false.
     */
    public static boolean checkAlertWindowsPermission(Context context) {
        // Android 4.4 以下：默认允许
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        // Android 4.4 至 5.1：反射调用 AppOpsManager 中隐藏的 checkOp 函数来判断悬浮窗口权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                //得到系统预定义的常量 APP_OPS_SERVICE
                Field field = contextClass.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // 如果这个key不为String，则返回false
                String fieldValue;
                // APP_OPS_SERVICE is a static field, so the object passed to get is ignored.
                Object object = field.get(contextClass);
                if (object instanceof String) {
                    fieldValue = (String) object;
                } else {
                    return false;
                }
                //获取上下文的 getSystemService 方法
                Method method = contextClass.getMethod("getSystemService", String.class);

                //得到 AppOpsManager 服务实例
                Object opsService = method.invoke(context, fieldValue);
                Class<?> aClass = Class.forName("android.app.AppOpsManager");
                //得到该类下的字段 MODE_ALLOWED
                Field field1 = aClass.getDeclaredField("MODE_ALLOWED");
                field1.setAccessible(true); //设置可访问私有变量，不受Java语言访问检查限制
                //checkOp 的三个参数：OP_SYSTEM_ALERT_WINDOW(24)、uid、包名
                Method checkOpNoThrowMethod = aClass.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
                Object result = checkOpNoThrowMethod.invoke(opsService, 24, Binder.getCallingUid(),
                        context.getPackageName());
                int mode = (Integer) result;
                return mode == field1.getInt(aClass);   //返回结果为 MODE_ALLOWED 时允许
            } catch (Exception e) {
                return false; //异常返回false
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return Settings.canDrawOverlays(context);
            } else {
                AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // A null AppOpsManager yields false instead of a NullPointerException.
                if (appOpsMgr == null) {
                    return false;
                }
                int mode = appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(),
                        context.getPackageName());
                // Only MODE_ALLOWED counts as granted. Under MODE_IGNORED the system hides overlay
                // windows, so it returns false like MODE_ERRORED or MODE_DEFAULT.
                return mode == AppOpsManager.MODE_ALLOWED;
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }
}
