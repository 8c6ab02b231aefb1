/*
 * Starts installation of an APK file. On Android N and later, when write permission is available,
 * the file is first copied into app storage on the shared cached pool, and the install is then
 * posted back to the main thread; otherwise the given path is used as is. startInstallIntent opens
 * the system installer. On Android O and later it does so only when the app may request package
 * installs, and otherwise shows a confirm dialog that leads to the unknown-sources settings
 * screen.
 */
package im.yixin.qiye.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * apk安装工具
 */
public class ApkInstallUtils {
    /**
     * Package-private entry point, used by the main-thread runnable once the copy has finished.
     */
    static void installApk(String apkFilePath) {
        startInstallIntent(apkFilePath);
    }

    public static void downloadAndInstall(String srcFilePath) {
        String filePath = srcFilePath;

        // Below N, or without write permission, control falls through and the source path is
        // installed directly.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.N)) {
            if (StorageManager.ensureWritePermission()) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());
                // The name changes only by the minute, so a second call within the same minute
                // finds a finished copy and installs it without copying again.
                String fileName = String.format("yxwork_%s.apk", formatter.format(System.currentTimeMillis()));
                String dstFilePath = StorageManager.getFilePath(fileName, FileType.TYPE_FILE);

                // If the destination already exists, it is installed right away; otherwise the
                // copy runs asynchronously and this method returns before installation starts.
                if (!new File(dstFilePath).exists()) {
                    TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logWithTag("install_apk", String.format("start copy file to %s", dstFilePath));
                            // Copied under a temporary name first, so the final name only exists once complete.
                            String tmpFilePath = dstFilePath + "." + System.nanoTime() + ".tmp";
                            FileUtils.copyFile(srcFilePath, tmpFilePath);
                            new File(tmpFilePath).renameTo(new File(dstFilePath));
                            // Posted to the main handler so that the installer or the permission
                            // dialog is started from the main thread, not the pool thread.
                            MainHandlerUtils.getMainHandler(AppState.getContext()).post(new Runnable() {
                                @Override
                                public void run() {
                                    installApk(dstFilePath);
                                }
                            });
                        }
                    });
                    return;
                }
                filePath = dstFilePath;
            }
        }

        startInstallIntent(filePath);
    }

    /**
     * 打开安装App的Intent
     */
    private static void startInstallIntent(final String path) {
        final Context context = AppState.getContext();

        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            // Checks whether this app is currently allowed to install packages from unknown
            // sources.
            if (context.getPackageManager().canRequestPackageInstalls()) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the activity start from a context that is not an Activity, and the
                // read grant lets the installer open the URI returned by FileUtil.getFileUri.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileUtil.getFileUri(path);
                Logger.logWithTag("install_apk", String.format("path=%s,uri=%s", path, uri.toString()));
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(installIntent);

            } else {
                // 打开权限申请页面
                final Activity current = ActivityTracker.getInstance().getLastActivity();
                // The dialog is shown only when the last tracked activity is a TActionBarActivity;
                // otherwise nothing happens and no install starts.
                if (current != null && current instanceof TActionBarActivity) {
                    ConfirmDialog.create(current,
                            AppState.getStringRes(R.string.auto_gen_stringid118),
                            AppState.getFormattedString(R.string.auto_gen_stringid119, context.getString(R.string.app_name), context.getString(R.string.app_name)),
                            false,
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void doOkAction() {
                                    TActionBarActivity activity = (TActionBarActivity) current;
                                    // 记录待安装的apk路径
                                    activity.setRequestInstallPackageUrl(path);
                                    // Opens this app's own entry in the unknown-sources settings
                                    // for a result, with request code 200.
                                    Intent permissionIntent =  new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                            Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivityForResult(permissionIntent, 200);
                                }

                                @Override
                                public void doCancelAction() {
                                }
                            }).show();
                }
            }
        } else {
            // Below O, no install permission is checked, and the intent is built the same way as
            // in the permitted O branch.
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileUtil.getFileUri(path);
            Logger.logWithTag("install_apk", String.format("path=%s,uri=%s", path, uri.toString()));
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }
    }
}
