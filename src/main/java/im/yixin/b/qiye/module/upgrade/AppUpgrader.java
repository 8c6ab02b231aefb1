/*
 * Asks the server whether a newer app build exists, then forces a logout, offers an update dialog
 * or reports that the app is current. requestServer keeps the HttpTrans it starts, and
 * onReceiveRemote acts only on a GetUpgradeTrans that is the same request, storing its response in
 * resInfo. resInfo then drives the dialog text, the version check and the download. downAPK reuses
 * an existing APK whose size and MD5 match; otherwise downloadAsyn starts a DownFileTask, and its
 * listener callbacks are posted to the main thread to update the progress notification and launch
 * the installer. requestServer must run before a reply is accepted, and a successful reply must be
 * handled before any download, since both steps read these stored fields.
 */
package im.yixin.b.qiye.module.upgrade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ApkInstallUtils;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import android.app.Dialog;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.model.account.AccountHelper;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.upgrade.download.DownException;
import im.yixin.b.qiye.module.upgrade.download.DownFileListener;
import im.yixin.b.qiye.module.upgrade.download.DownFileTask;
import im.yixin.b.qiye.module.upgrade.notify.FNProgressNotifyManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.GetUpgradeTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.io.File;

public class AppUpgrader {

    /**
     * 请求更新的服务器返回上下文
     */
    private GetUpgradeResInfo resInfo;

    /**
     * Host for dialogs, toasts and notifications; dialogs are skipped once it is finishing.
     */
    private Activity mContext;
    /**
     * Bound to the main looper, so download callbacks touch notifications and dialogs on the UI
     * thread whatever thread they arrive on.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    /**
     * The last update dialog shown, kept so a second one is not opened while it is still visible.
     */
    private Dialog remindDialog;



    public AppUpgrader(Activity context){
        this.mContext = context;

    }

    /**
     * Returns null and sends nothing when the user id does not parse as a number; otherwise the
     * returned trans is also kept in httpTrans for matching replies.
     */
    public HttpTrans requestServer(){
        HttpTrans trans = null;
        Long currentUserId = null;
        try{
            currentUserId = Long.valueOf(AccountHelper.getUserId());
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        if(currentUserId!=null){
            // 80 is the same constant that hasUpgrade compares the server's version code against.
            httpTrans = FNHttpClient.getUpgradeMsg(currentUserId,80L);
            trans = httpTrans;
        }
        return trans;
    }

    /**
     * The request most recently started by requestServer; it stays null until a request is sent,
     * and replies that are not same() as it are ignored.
     */
    private HttpTrans httpTrans;
    /**
     * A null remote is never a match; a payload that is not a GetUpgradeTrans fails the cast with
     * ClassCastException.
     */
    public boolean isTheSameUpgrade(Remote remote){
        if(remote==null)
            return false;

        GetUpgradeTrans trans = (GetUpgradeTrans) remote.getPayload();
        return trans.same(httpTrans);
    }

    public void onReceiveRemote(Remote remote){
        // The payload must be a GetUpgradeTrans; a reply that does not match the stored request
        // returns before anything changes.
        GetUpgradeTrans trans = (GetUpgradeTrans) remote.getPayload();

        if(!trans.same(httpTrans))
            return;

        // A failed reply changes nothing: no cache write, no toast, no dialog.
        if (trans.isSuccess()) {
            GetUpgradeResInfo resData = (GetUpgradeResInfo) trans.getResData();
            resInfo = resData;
            // 缓存升级信息
            String jsonString = JSON.toJSONString(resData);
            // The whole response is cached as JSON before any decision, even when no update
            // exists.
            FNPreferences.ENFORCE.put(jsonString);

            // enforce == 1 with a version code above 80 calls logout with 10; a code above 80
            // otherwise opens the dialog; existUpdate <= 0 shows the latest-version toast; a
            // positive existUpdate with a code of 80 or less shows nothing.
            if (resData.getExistUpdate() > 0) {
                //当前已存在新版本
                if (hasUpgrade()) {
                    //强制更新
                    if (resData.getEnforce() == 1) {
                        LoginHelper.logout(10);
                    } else {
                        openNormalUpgradeDialog();
                    }
                }
            } else {
                ToastUtils.showToast(mContext,R.string.setting_upgrade_last_version);
            }
        }
    }

    /** 打开普通更新提示框 */
    private void openNormalUpgradeDialog(){
        // Skipped for a null or finishing activity, where showing a dialog is not allowed, and
        // skipped while the previous dialog is still visible.
        if (mContext != null && !mContext.isFinishing()){
            if (remindDialog == null ||!remindDialog.isShowing() ){
                String updateTitle = mContext.getResources().
                        getString(R.string.update_dialog_title);
                // The body joins the server title and content (see conTitleContent), and resInfo
                // must already be set here.
                String updateContent = conTitleContent(resInfo.getTitle(), resInfo.getContent());
                String updateText = mContext.getResources().
                        getString(R.string.upgrage_dialog_confirm);
                String cancelText = mContext.getResources().
                        getString(R.string.cancel);

                remindDialog = CommonDialog.createDialog(mContext,
                        updateTitle, updateContent, updateText, cancelText,
                        false, new CommonDialog.DialogListener() {

                            @Override
                            public void doOkAction() {
                                //开始下载
                                if (!VersionUtils.isUpgrading()) {
                                    // No download starts while VersionUtils reports an upgrade in
                                    // progress; cancel only closes the dialog.
                                    downAPK();
                                }
                            }
                            @Override
                            public void doCancelAction() {
                            }
                        });

                remindDialog.show();
            }
        }
    }

    private void downAPK() {
        // Nothing happens when no storage directory is available; onDownloaded installs from this
        // same fixed file name.
        String apkPath = StorageDirs.getDefaultDir();
        if (apkPath != null) {
            File file = new File(apkPath, "YixinWork.apk");
            // 文件存在  判断大小和MD5
            if (file.exists()) {
                // The cached APK is installed only if its length equals the server size and its
                // MD5 matches; e.g. a 900-byte file against size 1000, or any MD5 mismatch, leads
                // to a fresh download.
                if (resInfo.getSize() == file.length()) {
                    String srcMd5 = resInfo.getMd5();
                    if (HashUtils.checkMd5(srcMd5, file.getAbsolutePath())) {
                        // 启动APK
                        ApkInstallUtils.downloadAndInstall(file.getAbsolutePath());
                    } else {
                        // md5不一致
                        downloadAsyn(resInfo, getDownFileListener());
                    }
                } else {
                    // 大小不一致
                    downloadAsyn(resInfo, getDownFileListener());
                }
            } else {
                //文件不存在
                downloadAsyn(resInfo, getDownFileListener());
            }

        }
    }


    /**
     * Each call builds a new listener, and every callback reposts its work to mDelivery so the
     * notification and install run on the main thread.
     */
    private DownFileListener getDownFileListener(){
        return new DownFileListener() {
            @Override
            public void onStartDownload() {
                if (mDelivery != null) {
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            FNProgressNotifyManager.getInstance(mContext).showStartNotify();
                        }
                    });
                }
            }

            @Override
            public void onDownloading(final int progress, final float downMBytes, final float totalSize) {
                if (mDelivery != null) {
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            FNProgressNotifyManager.getInstance(mContext).setProgress(progress,downMBytes, totalSize);
                        }
                    });
                }

            }

            @Override
            public void onDownloaded() {
                if (mDelivery != null) {
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            // After the end notification, the installer opens on the path downAPK
                            // checks, rebuilt from StorageDirs when the post runs.
                            FNProgressNotifyManager.getInstance(mContext).showEndNotify();

                            //启动Apk
                            ApkInstallUtils.downloadAndInstall(new File(StorageDirs.getDefaultDir(), "YixinWork.apk").
                                    getAbsolutePath());
                        }
                    });
                }
            }

            @Override
            public void onError(final DownException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        //清除状态栏通知
                        FNProgressNotifyManager.getInstance(mContext).clearNotify(1002);

                        // Only IO errors offer the retry dialog; any other error code just clears
                        // the notification.
                        if (e.getErrorCode() == DownException.DownErrorCode.IO) {
                            openDownloadFailureDialog();
                        }
                    }
                });

            }
        };
    }

    /** 打开下载失败的提示框 */
    private void openDownloadFailureDialog(){
        // Returns without a dialog when the activity is null or finishing.
        if (mContext == null ||mContext.isFinishing()) {
            return;
        }

        String confirmText = mContext.getResources().
                getString(R.string.upgrage_down_again);
        String cancelText = mContext.getResources().
                getString(R.string.cancel);

        String contect = mContext.getResources().getString(R.string.upgrage_failure);

        CommonDialog.createDialog(mContext,
                null, contect, confirmText, cancelText,
                false, new CommonDialog.DialogListener() {

                    @Override
                    public void doOkAction() {
                        // Retries only when checkNetworkWithRes returns true; the retry goes back
                        // through downAPK, so a file finished in the meantime is installed rather
                        // than fetched again.
                        if (NetworkUtils2.checkNetworkWithRes(mContext, R.string.network_is_not_available)) {
                            //开始升级
                            downAPK();
                        }
                    }
                    @Override
                    public void doCancelAction() {
                    }
                }).show();

    }

    /**
     * 开始下载APK
     */
    public void downloadAsyn(GetUpgradeResInfo  resInfo,
                                    DownFileListener downFileListener){
        // The task is obtained from the response's URL, size and MD5; the start toast shows even
        // if that task is already running, and a running task keeps the listener it already had.
        DownFileTask task = DownFileTask.getInstance(resInfo.getPackUrl(),
                resInfo.getSize(),
                resInfo.getMd5());

        ToastUtils.showToast(mContext,R.string.upgrade_start_loading);
        if (!task.isRunning()) {
            task.setmDownFileListener(downFileListener);
            task.download();
        }

    }
    /**
     * 判断有无新版本
     */
    private boolean hasUpgrade(){
        // parseLong throws NumberFormatException for a non-numeric version code; "81" gives true
        // and "80" gives false.
        return resInfo != null && 80L < Long.parseLong(resInfo.getVersionCode());
    }

    /**
     * A non-empty title goes on its own line: ("v2", "Fixes") gives "v2\r\nFixes", while a null or
     * empty title returns the content alone.
     */
    private static String conTitleContent(String title, String content) {
        if (!TextUtils.isEmpty(title)) {
            return title + "\r\n" + content;
        } else {
            return content;
        }
    }
}
