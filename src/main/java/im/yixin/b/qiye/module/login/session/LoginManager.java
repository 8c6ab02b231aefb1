/*
 * Turns a successful login or user-creation response into stored credentials, runs the post-login
 * setup and sync, and tears everything down again on logout. onLoginResult and onUserCreated write
 * the response into AccountPrefs and then call onLoginComplete, which opens the account database
 * and starts LoginSyncManager. logout2 stops background services, logs out of NIM and clears the
 * session and caches in that order; clearSession can also be called alone when the full logout
 * fails. The single instance is created lazily by the JVM through a holder class.
 */
package im.yixin.b.qiye.module.login.session;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import im.yixin.b.qiye.cleanup.AppCleaner;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteResultHandler;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.barcode.QrCodeDecoder;
import im.yixin.b.qiye.module.cloudstorage.CloudContext;
import im.yixin.b.qiye.module.cloudstorage.UploadManager;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.qiye.module.recent.RecentSessionManager;
import im.yixin.qiye.module.session.helper.SpecialContactMessageFetcher;
import im.yixin.b.qiye.module.settings.logic.FeedbackUnreadManager;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.data.source.AlarmManager;
import im.yixin.b.qiye.module.webview.WebViewConfig;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.importantnotice.NoticeCache;
import im.yixin.b.qiye.network.background.request.BgRequestExecutor;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.CreateUserResInfo;
import im.yixin.b.qiye.network.http.res.LoginResInfo;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;
import im.yixin.b.qiye.nim.NotificationHelper;

public class LoginManager {

    public static LoginManager getInstance() {
        return LoginManagerHolder.instance;
    }

    public void onUserCreated(CreateUserResInfo resInfo) {
        // Both numeric ids are stored as strings, and the user is created, logged in and synced
        // before the special-contact messages are fetched.
        saveLoginData(resInfo.getKey2(), String.valueOf(resInfo.getUid()), resInfo.getNimToken(),
                String.valueOf(resInfo.getCompanyId()), resInfo.getAccount(), resInfo.getEmail());
        onLoginComplete(AppState.getContext(), false);
        SpecialContactMessageFetcher.getInstance().fetchMessages(true);
    }

    public void onLoginResult(LoginResInfo info) {
        saveLoginData(info.getKey2(), String.valueOf(info.getUid()), info.getNimToken(),
                String.valueOf(info.getCompanyId()), info.getAccount(), info.getEmail());
        // Plain logins fetch no special-contact messages; only onUserCreated does.
        onLoginComplete(AppState.getContext(), false);
    }

    private void saveLoginData(String key2, String uid, String nimToken, String companyId, String account, String email) {
        FNHttpsPolicy.setKey2(key2);
        AccountPrefs.setAccount(uid);
        AccountPrefs.setNimToken(nimToken);
        AccountPrefs.setCompanyId(companyId);
        AccountPrefs.setAppAccount(account);
        // The account type and third-party value come from LoginSession, so the session must
        // already hold the validated user, for example through applyValidUserInfo, before this
        // runs.
        AccountPrefs.setAccountType(LoginSession.getInstance().accountType);
        // Third party 2 is also recorded as the biz flag, which LoginSession.saveToSettings turns
        // back into third party 2.
        AccountPrefs.setBiz(LoginSession.getInstance().thirdParty == 2);
        AccountPrefs.setThirdType(LoginSession.getInstance().thirdParty);
        AccountPrefs.setEmail(email);
    }

    public void onLoginComplete(Context context, boolean isFirstPullContact) {
        AppState.loadSettings();
        // The per-account database is set up here, after the credentials are stored, and closed
        // again in clearSession.
        AppDatabaseHelper.getInstance().initForAccount(context);
        AppDatabaseHelper.setCustomDatabaseFiles();
        VisiblePermissionHelper.buildCache();

        RemoteResultHandler.getInstance().enqueue(new Remote(92000, 92001));

        // 本地没有同事信息时间戳时需要全量拉取
        boolean pullFullContact = AccountPrefs.getLastUpdateContactTimetag() == 0;
        // pullFullContact is computed before updateLoginFlags runs, so a time tag reset there
        // leads to a full pull on the next login, not on this one.
        updateLoginFlags(pullFullContact);
        LoginSyncManager.getInstance().startLoginSync(pullFullContact);

        //向第三方推送服务注册当前账号
        FNHttpClient.registerMixPush();
    }

    private void updateLoginFlags(boolean pullFullContact) {
        // Example: with the full-pull flag set and a stored tag of 5000, the tag becomes 0 and the
        // flag is cleared; with the tag already 0, only the flag is cleared.
        boolean pullFullAccount = AccountPrefs.isPullFullContacts();

        // 标记了需要全量拉取且本地已有时间戳时，将同事信息时间戳置0
        if (!pullFullContact && pullFullAccount) {
            AccountPrefs.setLastUpdateContactTimetag(0L);
        }
        // 清除全量拉取标志
        if (pullFullAccount) {
            AccountPrefs.setPullFullContacts(false);
        }
    }

    public void startSyncAndConnect() {
        // If startLoginSync already ran for this login, this first call only re-arms the sync and
        // dispatches nothing; the background executor is started either way.
        LoginSyncManager.getInstance().syncDataFromFn();

        //开启fn service
        BgRequestExecutor.getInstance().start();
    }

    public void logout2() {
        // Services stop before the NIM logout and the local wipe, so background requests and
        // notifications do not touch the session while it is being cleared.
        stopServices();

        logoutNim();

        clearLocalData();
    }

    private void stopServices() {
        RemoteUtils.sendRemote(3000, 3023);

        //关闭fn service
        BgRequestExecutor.getInstance().stop();

        //停止所有的通知
        NotificationHelper.cancelAll();

        FNHttpClient.unRegisterMixPush();
    }

    private void logoutNim() {
        NIMClient.getService(AuthService.class).logout();
        Analytics.logout();
    }

    private void clearLocalData() {
        clearSession();
        clearCaches();
    }

    public void clearSession() {
        // Pending HTTP tasks are cancelled before the database is closed and the key is blanked,
        // so none of them finish against a cleared session.
        HttpTaskManager.getInstance().cancelAllTask();
        AppDatabaseHelper.getInstance().deInitLogin();

        LoginSession.getInstance().clear();
        AppState.clearSession();
        FNHttpsPolicy.setKey2("");
        UploadManager.getInstance().reset();
        // The task sync time tags are this account's: the next account's first fetch starts from the beginning.
        AccountPrefs.setTodoTasksTimetag(0L);
        AccountPrefs.setUnreadTaskMessageTimetag(0L);
    }

    public void clearCaches() {
        EmailProvider.clear();
        NoticeCache.clearNotices();
        WebViewConfig.clearCookie(AppState.getContext());

        // 清除最近会话列表
        RecentSessionManager.getInstance().clearRecents();
        // A zero last-check time makes the next account's feedback check start from scratch.
        FeedbackUnreadManager.getInstance().setLastCheckTime(0L);
        FileAssistant.resetState();
        // Resetting the sync manager cancels any pending timeout and drops the waiting callback,
        // so a screen waiting on the old login's sync is not called back.
        LoginSyncManager.getInstance().reset();
        QrCodeDecoder.getInstance().clearCache();
        AlarmManager.getInstance().clear();
        Helper.clearPopupWindow();
        VisiblePermissionHelper.clearVisibleInfo();
        AppCleaner.clear();
        // 同步通讯录状态缓存置空
        NimLoginSyncDataStatusObserver.getInstance().reset();
        CloudContext.reset();
    }

    public void onNimLoginFailed() {
        Logger.log("LoginManager::onNimLoginFailedForFirst");
        // Wipes the NIM token, account and key2, and sets the company id to "-1", but leaves the
        // rest of AccountPrefs as it was.
        AccountPrefs.setNimToken("");
        AccountPrefs.setAccount("");
        AccountPrefs.setCompanyId("-1");
        FNHttpsPolicy.setKey2("");
    }

    private static final class LoginManagerHolder {
        private static final LoginManager instance = new LoginManager();
    }
}
