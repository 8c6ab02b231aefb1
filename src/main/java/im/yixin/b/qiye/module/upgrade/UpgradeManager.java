/*
 * Drives app upgrades: server responses are cached in preferences as JSON, and stored timestamps
 * throttle network checks to once per six hours and reminders to once per day. processUpgrade
 * handles a finished check request and either prompts through showRemind or downloads at once,
 * while checkUpgrad and checkUpgradInLogin replay the cached response. Every accepted update ends
 * in downAPK, which installs a stored package whose size and MD5 match, or starts an asynchronous
 * download whose listener posts progress to notifications on the main thread. Dialog fields belong
 * to one instance, and getInstance builds a new instance on each call.
 */
package im.yixin.b.qiye.module.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog.ConfirmListener;
import im.yixin.qiye.common.util.ApkInstallUtils;
import im.yixin.qiye.common.util.MainHandlerUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.upgrade.download.DownException;
import im.yixin.b.qiye.module.upgrade.download.DownFileListener;
import im.yixin.b.qiye.module.upgrade.download.DownFileTask;
import im.yixin.b.qiye.module.upgrade.notify.FNProgressNotifyManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.GetUpgradeReqInfo;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.io.File;

public class UpgradeManager {

    public static final String TAG = "UpgradeManager";

    // 24小时
    private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
    //6小时
    private static final long MILLIS_SIX_HOUR = 1000 * 60 * 60 * 6;

    /**
     * Non-null only while a normal upgrade dialog from this instance is open; the dismiss listener
     * resets it.
     */
    private CommonDialog remindDialog;

    private CommonDialog forceDialog;     // 强制更新对话框

    private UpgradeManager() {
    }

    /**
     * 处理升级检查监听器
     */
    public void processUpgrade(Activity activity, Remote r, boolean forceCheck) {
        // The payload is cast without a check, so the remote must carry an upgrade request
        // transaction.
        FNHttpsTrans httpsTrans = (FNHttpsTrans) r.getPayload();

        // On failure nothing is saved, so the check time stays old and needCheck still passes on
        // the next checkUpgrad.
        if (httpsTrans.isSuccess()) {
            saveCheckTime();
            GetUpgradeReqInfo reqInfo = (GetUpgradeReqInfo) httpsTrans.getReqData();
            GetUpgradeResInfo resInfo = (GetUpgradeResInfo) httpsTrans.getResData();

            saveResponseInfo(resInfo);
            // With forceCheck the user may be prompted, and the request's own flag counts as a
            // user action. Without it the APK downloads at once with no dialog when a newer
            // version exists.
            if (forceCheck) {
                showRemind(activity, resInfo, reqInfo.isForceCheck());
            } else if (resInfo.getExistUpdate() > 0
                    && AppInfo.getBuildNumber() < Long.parseLong(resInfo.getVersionCode())) {
                downAPK(resInfo);
            }
        }
    }

    /**
     * Returns a fresh object each time, so one instance never sees or dismisses dialogs opened by
     * another.
     */
    public static UpgradeManager getInstance() {
        UpgradeManager manager = new UpgradeManager();
        return manager;
    }

    /**
     * 保存检查结果
     */
    private static void saveResponseInfo(GetUpgradeResInfo info) {
        // The whole response is stored so checkUpgrad and checkUpgradInLogin can rebuild it later
        // with the same JSON library.
        String json = JSON.toJSONString(info);
        FNPreferences.ENFORCE.put(json);
    }

    /**
     * Returns the started transaction, or null when a successful check happened within six hours.
     * The reminder branch runs either way on the cached response, so a reminder can show before
     * the new request finishes.
     */
    public HttpTrans checkUpgrad(Activity activity) {
        HttpTrans httpTrans = null;
        //超过6个小时重新进行请求接口
        if (needCheck()) {
            Logger.info(TAG, "checkUpgrad: full 6 hours，start request upgrate info");
            httpTrans = FNHttpClient.getUpgradeMsg(true);
        }
        // 超过24小时
        if (needRemind()) {
            Logger.info(TAG, "checkUpgrad: full 24 hours ，float window notification");
            //读取本地保存的升级信息
            String resInfo = FNPreferences.ENFORCE.getString("");

            if (!StringUtils.isEmpty(resInfo)) {
                Logger.info(TAG, "checkUpgrad: local upgrate info ：" + resInfo);
                GetUpgradeResInfo info = JSON.parseObject(resInfo, GetUpgradeResInfo.class);
                showRemind(activity, info, false);
            } else {
                Logger.info(TAG, "checkUpgrad: local upgrate info is null");
            }
        } else {
            Logger.info(TAG, "checkUpgrad: not full 24 hours，no window show");
        }
        return httpTrans;
    }

    /**
     * Makes no network request; only a cached response with enforce 1 and a newer version code
     * opens the forced dialog.
     */
    public void checkUpgradInLogin() {
        String resInfo = FNPreferences.ENFORCE.getString("");
        GetUpgradeResInfo info;

        if (!StringUtils.isEmpty(resInfo)) {
            info = JSON.parseObject(resInfo, GetUpgradeResInfo.class);
            if (info.getEnforce() == 1
                    && AppInfo.getBuildNumber() < Long.parseLong(info.getVersionCode())) {
                // Recorded before the dialog so needRemind stays false for the next 24 hours.
                saveRemindTime();
                openEnforceUpgradeDialog(info);
            }
        }
    }

    /**
     * 强制更新(仅用于进入登录界面时显示)
     */
    private void openEnforceUpgradeDialog(final GetUpgradeResInfo info) {
        if (forceDialog != null && forceDialog.isShowing()) {
            forceDialog.dismiss();
        }

        String title = AppState.getFormattedString(R.string.auto_gen_stringid382, info.getVersion());
        String msg = UpgradeManager.conTitleContent(info.getTitle(), info.getContent());

        // Uses the last tracked activity, not a passed one; with none, no dialog shows and
        // forceDialog stays null.
        final Activity activity = ActivityTracker.getInstance().getLastActivity();
        if (activity != null) {
            CommonDialog dialog = ConfirmDialog.createOkDialog(activity, title, msg, activity.getResources().getString(R.string.upgrage_dialog_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog offers only OK, which toasts and then enters the same download
                    // path as the other flows.
                    ToastUtils.showToast(activity, AppState.getStringRes(R.string.auto_gen_stringid383));
                    downAPK(info);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    forceDialog = null;
                }

            });
            dialog.show();
            // Assigned after show; the dismiss listener clears it, so the isShowing check above
            // only meets a live dialog.
            forceDialog = dialog;
        }
    }

    /**
     * userOperate marks a check the user asked for, which gets past the 24-hour gate for optional
     * updates.
     */
    private void showRemind(Activity activity, GetUpgradeResInfo info, boolean userOperate) {
        // Both conditions are required: a positive exist flag and a server version code above the
        // build number. Long.parseLong throws NumberFormatException if the code is not a plain
        // number.
        if (info.getExistUpdate() > 0
                && AppInfo.getBuildNumber() < Long.parseLong(info.getVersionCode())) {

            Logger.info(TAG, "showRemind:have upgrate");
            if (info.getEnforce() == 1) {
                // 强制升级
                Logger.info(TAG, "showRemind: force upgrate");
                // Saving the time before logout keeps the timed reminder from firing again for a
                // day.
                saveRemindTime();
                LoginHelper.logout(10);
            } else if (info.getEnforce() == 2) {
                // 非强制升级
                Logger.info(TAG, "showRemind: none force upgrate");
                if (userOperate) {
                    // Resetting to 0 makes needRemind true, since now minus 0 is far over a day.
                    // Example: a reminder shown 3 hours ago would block the dialog, but a
                    // user-requested check still opens it.
                    FNPreferences.UPGRADE_REMIND.put(0L);
                }
                boolean isRemind = needRemind();
                if (isRemind) {
                    Logger.info(TAG, "showRemind: need notification upgrate");

                    saveRemindTime();
                    openNormalUpgradeDialog(activity, info);
                } else {
                    Logger.info(TAG, "showRemind: No need notification upgrate");
                }

            } else {
                Logger.info(TAG, "showRemind: no upgrate");
            }
        }
    }

    /**
     * 普通升级
     */
    private void openNormalUpgradeDialog(final Activity activity, final GetUpgradeResInfo info) {

        // Dismissing an open dialog first keeps only the newest response on screen for this
        // instance.
        if (remindDialog != null && remindDialog.isShowing()) {
            Logger.info(TAG, "openNormalUpgradeDialog: window has show  closed");
            remindDialog.dismiss();
        }

        String title = AppState.getFormattedString(R.string.auto_gen_stringid382, info.getVersion());
        String msg = UpgradeManager.conTitleContent(info.getTitle(), info.getContent());
        Logger.info(TAG, "openNormalUpgradeDialog: create new notification float window");
        CommonDialog dialog = ConfirmDialog.createConfirmDialog(activity, title, msg,
                activity.getResources().getString(R.string.upgrage_dialog_confirm), activity
                        .getResources().getString(R.string.cancel), false,
                new ConfirmListener() {

                    @Override
                    public void doOkAction() {
                        downAPK(info);
                    }

                    @Override
                    public void doCancelAction() {
                    }

                }
        );
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                remindDialog = null;
            }

        });
        dialog.show();
        remindDialog = dialog;
    }

    /**
     * 远程下载apk
     */
    private void downAPK(final GetUpgradeResInfo info) {
        // With no storage directory the user gets a toast and no download starts.
        String path = StorageDirs.getDefaultDir();
        if (path == null) {
            ToastUtils.showToast(AppState.getContext(), AppState.getStringRes(R.string.auto_gen_stringid384));
            return;
        }
        File apk = new File(path, "YixinWork.apk");
        if (apk.exists()) {
            long length = apk.length();
            // A stored package is installed directly only when its byte length equals the server
            // size and its MD5 matches. Example: a 19,500,000-byte file against a size of
            // 20,000,000 is downloaded again without hashing.
            if (info.getSize() == length) {
                boolean result = HashUtils.checkMd5(info.getMd5(), apk.getAbsolutePath());
                if (result) {
                    //不需要重新下载
                    ApkInstallUtils.downloadAndInstall(apk.getAbsolutePath());
                } else {
                    // 下载新版本
                    downloadAsyn(info, getDownFileListener(info));
                }
            } else {
                // 下载新版本
                downloadAsyn(info, getDownFileListener(info));
            }
        } else {
            // 下载新版本
            downloadAsyn(info, getDownFileListener(info));
        }
    }

    /**
     * 监听apk下载进度
     */
    private DownFileListener getDownFileListener(final GetUpgradeResInfo info) {
        // Each callback posts its work to the main handler, so notification and install calls run
        // on the main thread whatever thread the task reports from.
        return new DownFileListener() {

            @Override
            public void onStartDownload() {
                MainHandlerUtils.getMainHandler(AppState.getContext()).post(new Runnable() {

                    @Override
                    public void run() {
                        FNProgressNotifyManager.getInstance(AppState.getContext()).showStartNotify();
                    }
                });
            }

            @Override
            public void onDownloading(final int progress, final float downMBytes, final float totalSize) {
                MainHandlerUtils.getMainHandler(AppState.getContext()).post(new Runnable() {

                    @Override
                    public void run() {
                        FNProgressNotifyManager.getInstance(AppState.getContext()).setProgress(progress, downMBytes, totalSize);
                    }
                });
            }

            @Override
            public void onDownloaded() {
                MainHandlerUtils.getMainHandler(AppState.getContext()).post(new Runnable() {

                    @Override
                    public void run() {

                        // Rebuilds the same path downAPK checks, so the finished file is the one
                        // installed now and reused later.
                        File apkFile = new File(StorageDirs.getDefaultDir(), "YixinWork.apk");
                        // 下载完成，调用系统的安装方法
                        ApkInstallUtils.downloadAndInstall(apkFile.getAbsolutePath());
                        FNProgressNotifyManager.getInstance(AppState.getContext()).showEndNotify(apkFile.getAbsolutePath());
                    }
                });
            }

            @Override
            public void onError(final DownException e) {
                MainHandlerUtils.getMainHandler(AppState.getContext()).post(new Runnable() {
                    @Override
                    public void run() {
                        FNProgressNotifyManager.getInstance(AppState.getContext()).clearNotify();
                        // Only IO errors offer a retry dialog; other error codes just clear the
                        // progress notification.
                        if (e.getErrorCode() == DownException.DownErrorCode.IO) {
                            openDownloadFailureDialog(info);
                        }
                    }
                });
            }
        };
    }

    /**
     * 下载失败对话框
     */
    private void openDownloadFailureDialog(final GetUpgradeResInfo info) {
        // With no tracked activity no dialog shows and the failed download is not retried.
        Activity activity = ActivityTracker.getInstance().getLastActivity();
        if (activity != null) {
            ConfirmDialog.createConfirmDialog(activity, null,
                    activity.getResources().getString(R.string.upgrage_failure), activity
                            .getResources().getString(R.string.upgrage_down_again), activity
                            .getResources().getString(R.string.cancel), false,
                    new ConfirmListener() {
                        @Override
                        public void doOkAction() {
                            // Retries only when the network check returns true, rerunning the full
                            // downAPK path including the size and MD5 check.
                            if (NetworkUtils2.checkNetworkWithRes(AppState.getContext(), R.string.network_is_not_available)) {
                                downAPK(info);
                            }
                        }

                        @Override
                        public void doCancelAction() {
                        }
                    }
            ).show();
        }
    }

    /**
     * 异步下载
     */
    private void downloadAsyn(final GetUpgradeResInfo info, DownFileListener listener) {
        ToastUtils.showToast(AppState.getContext(), R.string.upgrade_start_loading);
        // The listener is attached before download is called, so the task has it when the download
        // begins.
        DownFileTask task = DownFileTask.getInstance(info.getPackUrl(), info.getSize(), info.getMd5());
        task.setmDownFileListener(listener);
        task.download();

    }

    /**
     * TextUtils.isEmpty treats null and empty alike. Example: title "New" and content "Fixes" give
     * "New\r\nFixes"; a null title returns only the content.
     */
    private static String conTitleContent(String title, String content) {
        if (TextUtils.isEmpty(title)) {
            return content;
        } else {
            return title + "\r\n" + content;
        }
    }

    /**
     * 保存提醒时间
     */
    private static void saveRemindTime() {
        long millisNow = System.currentTimeMillis();
        FNPreferences.UPGRADE_REMIND.put(millisNow);
    }

    // 请求更新时间
    private static void saveCheckTime() {
        long millisNow = System.currentTimeMillis();
        FNPreferences.UPGRADE_CHECK.put(millisNow);
    }

    /**
     * 本地配置中读出的时间是0则说明没有配置过，就必须显示。不为0时判断时间差值是否大于24小时。 是，则显示对话框，否则不显示
     */
    private static boolean needRemind() {
        // The comparison is strict, so exactly 24 hours after the saved time still returns false.
        long millis = FNPreferences.UPGRADE_REMIND.getLong(0L);
        long timelapse = System.currentTimeMillis() - millis;
        if (timelapse > MILLIS_PER_DAY) {
            return true;
        } else {
            return false;
        }
    }

    //请求升级接口判断是否升级时间
    private static boolean needCheck() {
        // A stored 0 means never checked, so the first call passes; a check saved 5 hours ago
        // gives false and one 7 hours ago gives true.
        long millis = FNPreferences.UPGRADE_CHECK.getLong(0L);
        long lapse = System.currentTimeMillis() - millis;
        if (lapse > MILLIS_SIX_HOUR) {
            return true;
        } else {
            return false;
        }
    }
}
