/*
 * Drives the client side of logging in and out. login2 starts the NIM login behind a loading
 * dialog and, on success, moves to MainActivity and finishes the other tracked activities; on
 * failure it wipes the stored NIM credentials and goes back to the auth login screen. logout stops
 * and clears the session through LoginManager, records why it happened and reopens the login page.
 * dispatchCommands maps numeric sync commands to HTTP requests for LoginSyncManager. The rest
 * formats phone numbers, accounts and email prefixes for display.
 */
package im.yixin.b.qiye.module.login.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.List;
import java.util.Set;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.settings.logic.FeedbackUnreadManager;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.manager.SystemEmojiDataCache;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.qiye.R;

public class LoginHelper {

    /**
     * Holds the pending NIM login future; clearLoginState sets it back to null, so cancelling the
     * dialog after the request has finished does nothing.
     */
    public static AbortableFuture<LoginInfo> loginRequest;

    /**
     * Has the same effect as clearLoginState; the login callbacks and the cancel listener go
     * through it.
     */
    static void cleanupLogin() {
        clearLoginState();
    }

    public static void login2(final TActionBarActivity host) {
        // The dialog can be cancelled with the back key but not by touching outside it; cancelling
        // aborts the request and wipes the NIM credentials just as a failure does.
        LoadingDialog.show(host, host.getString(R.string.logining), true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginRequest != null) {
                    loginRequest.abort();
                    cleanupLogin();
                    LoginManager.getInstance().onNimLoginFailed();
                }
            }
        }).setCanceledOnTouchOutside(false);

        // The account and token come from AppState, so they must be stored there before this is
        // called.
        String account = AppState.getAccount();
        String token = AppState.getToken();
        loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                // The dialog is dismissed before the activity switch so it does not outlive the
                // host activity.
                cleanupLogin();
                onLoginSuccess(host);
            }

            @Override
            public void onFailed(int code) {
                // Any failure first wipes the stored NIM token, account, company id and key, so
                // the next attempt starts without credentials.
                Logger.log("nim login failed code ==" + code);
                LoginManager.getInstance().onNimLoginFailed();
                cleanupLogin();
                // Codes 302 and 404 share one message, 408 and 415 each have their own, and every
                // other code gets the generic NIM failure text.
                if (code == 302 || code == 404) {
                    ToastUtils.showToast(host, host.getString(R.string.login_failed));
                } else if (code == 408) {
                    ToastUtils.showToast(host, host.getString(R.string.login_failed_408));
                } else if (code == 415) {
                    ToastUtils.showToast(host, host.getString(R.string.login_failed_415));
                } else {
                    ToastUtils.showToast(host, host.getString(R.string.login_failed_nim));
                }
                // A failure shows two toasts: the code-specific one and then the user-existed one,
                // before the screen switches to auth login.
                onUserExisted(host);
            }

            @Override
            public void onException(Throwable exception) {
                LoginManager.getInstance().onNimLoginFailed();
                cleanupLogin();
                // An exception wipes credentials and returns to auth login like a failure does,
                // but shows only the user-existed toast.
                onUserExisted(host);
            }
        });
    }

    public static void onLoginSuccess(TActionBarActivity host) {
        // The temporary login data is dropped once NIM accepts the login, because saveLoginData
        // has already copied what it needs into AccountPrefs.
        LoginSession.getInstance().clear();
        NotificationConfigHelper.setConfigForAccount(true);
        TeamCache.getInstance().loadTeamList();
        // The activity list is read before MainActivity is started, then every listed activity
        // that is not already finishing is closed, so the login screens leave the back stack.
        List<Activity> activities = ActivityTracker.getInstance().getActivities();
        MainActivity.start(host, null);
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * The login data expired while the new user's profile was sent: back to the account login.
     */
    public static void handleNeedRelogin(TActionBarActivity host) {
        // Clears the pending request and dialog first, then the session, so the account login
        // screen opens with no leftover login data.
        clearLoginState();
        LoginSession.getInstance().clear();
        LoginActivity.startAccountLogin(host, null);
        host.finish();
    }

    public static void onUserExisted(TActionBarActivity host) {
        // Returns to auth login with previousLogin set to false and closes the current screen.
        ToastUtils.showToast(host, host.getString(R.string.login_error_user_existed));
        LoginActivity.startAuthLogin(host, null, false);
        host.finish();
    }

    private static void clearLoginState() {
        loginRequest = null;
        LoadingDialog.dismiss();
    }

    /**
     * Passes key2 straight to FNHttpsPolicy, the same place saveLoginData stores it after login.
     */
    public static void setSecretKey(String key2) {
        FNHttpsPolicy.setKey2(key2);
    }

    public static void onLoginError(StatusCode code) {
        // PWD_ERROR maps to logout type 3, FORBIDDEN to 2, and any other status code to 4.
        logout(code == StatusCode.PWD_ERROR ? 3 : (
                code == StatusCode.FORBIDDEN ? 2 : 4));
    }

    public static void logout(int logoutType) {
        // Logout runs only while the stored logout type is -1 or 10; since it then stores the new
        // type, a second call with type 3 returns here unless the stored type becomes -1 or 10
        // again.
        if (!canLogout()) {
            return;
        }

        try {
            LoginManager.getInstance().logout2();
        } catch (Exception e) {
            // If the full logout throws, only the session is cleared; the finally block still
            // resets tasks, records the type and leaves the screens.
            LoginManager.getInstance().clearSession();
        } finally {
            TaskExecutor.getInstance().clear();
            AccountPrefs.setLogoutType(logoutType);

            List<Activity> activities = ActivityTracker.getInstance().getActivities();
            // The login page opens only when at least one activity is tracked, so a logout with no
            // UI on screen starts no activity.
            if (ActivityTracker.getInstance().getActivityCount() > 0) {
                toLoginPage(logoutType);
            }
            for (Activity activity : activities) {
                // TActionBarActivity subclasses handle logout through their own onLogout hook; any
                // other activity is simply finished.
                if (activity instanceof TActionBarActivity) {
                    ((TActionBarActivity) activity).onLogout();
                } else {
                    activity.finish();
                }
            }
        }
    }

    public static void toLoginPage(int logoutType) {
        Intent data = new Intent(AppState.getContext(), LoginActivity.class);
        // The intent is built on AppState's context instead of an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK to start a new activity.
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean previousLogin = true;
        // Types 9 and 11 also clear the stored app account and reset the account type to 1, and
        // open the login screen with previousLogin false.
        if (logoutType == 9 || logoutType == 11) {
            AccountPrefs.setAppAccount("");
            AccountPrefs.setAccountType(1);
            previousLogin = false;
        }
        LoginActivity.startAuthLogin(AppState.getContext(), data, previousLogin);
    }

    // 仅当登出类型为 -1 或 10 时才执行登出
    private static boolean canLogout() {
        return AccountPrefs.getLogoutType() == -1 || AccountPrefs.getLogoutType() == 10;
    }

    public static boolean isForeignRegion(String code) {
        // Any code other than "86" counts as foreign, including null and the empty string.
        return !TextUtils.equals(code, "86");
    }

    public static String formatPhone(String code, String phone) {
        // The isEmpty check matters because isForeignRegion is true for null or empty codes:
        // formatPhone("1", "5551234") gives "+15551234", while formatPhone("", "5551234") and
        // formatPhone("86", "5551234") give "5551234".
        if (isForeignRegion(code) && !TextUtils.isEmpty(code)) {
            return "+" + code + phone;
        } else {
            return phone;
        }
    }

    public static boolean isForeignPhone(String account) {
        // Only the text before the first "-" is checked, so "86-13800000000" is domestic while an
        // account with no dash is foreign unless it is exactly "86".
        return !"86".equals(account.split("-")[0]);
    }

    public static String stripCountryCode(String account) {
        String[] parts = account.split("-");
        // Only accounts with exactly one dash change: "86-13800000000" becomes "13800000000",
        // "1-5551234" becomes "+15551234", and anything else comes back unchanged.
        if (parts.length == 2) {
            if ("86".equals(parts[0])) {
                account = parts[1];
            } else {
                account = "+" + parts[0] + parts[1];
            }
        }
        return account;
    }

    public static String getDisplayAccount() {
        String account = AccountPrefs.getAppAccount();
        // Only account type 2, the one isSeniorAccountType accepts, stores its account as
        // "code-number"; any other type is shown as stored.
        if (AccountPrefs.getAccountType() == 2) {
            account = stripCountryCode(account);
        }
        return account;
    }

    public static final void dispatchCommands(Set<Integer> commands) {
        // Commands run in the set's iteration order, which is insertion order for the
        // LinkedHashSet built by LoginSyncManager; unknown numbers fall to the default case and
        // are ignored.
        for (int command : commands) {
            switch (command) {
                case 410://应用列表
                    FNHttpClient.getAppList(AppState.getAccount());
                    break;
                case 415://获取内部绑定信息
                    // Reads the bound email from the contacts cache, so the request is only sent
                    // once a user is logged in.
                    if (AppState.isLoggedIn()) {
                        FNHttpClient.getInlineBindInfo(ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
                    }
                    break;
                case 424://同步收藏贴图
                    StickerHelper.getCollectStickersRequest();
                    break;
                case 432://同步收藏列表
                    FavorHelper.syncRequest(true, true);
                    break;
                case 442://获取个人信息
                    FNHttpClient.getUserInfo(AppState.getAccount(), null);
                    break;
                case 443://获取同事信息
                    FNHttpClient.getUserList(AccountPrefs.getCompanyId(), AccountPrefs.getLastUpdateContactTimetag());
                    break;
                case 444://获取部门信息
                    FNHttpClient.getDepaetmentList(AccountPrefs.getCompanyId(), AccountPrefs.getLastUpdateDepartmentTimetag());
                    break;
                case 450://获取可见范围
                    // When the stored permission is the empty JSON object "{}", the request is
                    // made with an explicit 0L argument; otherwise the no-argument overload is
                    // used.
                    if (TextUtils.equals(AccountPrefs.getVisiblePermission(), "{}")) {
                        FNHttpClient.getVisiblePermission(0L);
                    } else {
                        FNHttpClient.getVisiblePermission();
                    }
                    break;
                case 460://从服务器获取表情列表
                    SystemEmojiDataCache.getInstance().requestRemoteData();
                    break;
                case 466://拉取高管通讯录
                    FNHttpClient.fetchSeniorList();
                    break;
                case 501://获取公司信息
                    FNHttpClient.getCompanyCongig(AppState.getPassword());
                    break;
                case 529://获取统计红点
                    if (AccountPrefs.isBossMode()) {
                        // Boss mode passes 10 as the first argument and normal mode passes 1; both
                        // ask with the same two true flags.
                        FNHttpClient.tsCount(10, true, true);
                    } else {
                        FNHttpClient.tsCount(1, true, true);
                    }
                    break;
                case 537://获取重要公告
                    // Important notices are fetched only in boss mode; otherwise command 537 does
                    // nothing.
                    if (AccountPrefs.isBossMode()) {
                        FNHttpClient.getImportantNotice(AppState.getAccount());
                    }
                    break;
                case 540://获取绑定邮箱信息
                    FNHttpClient.getBindEmail(AppState.getAccount());
                    break;
                case 558://获取反馈入口提示
                    FeedbackUnreadManager.getInstance().checkFeedbackUnread();
                    break;
                case 620://待办任务列表
                    FNHttpClient.fetchTasks();
                    break;
                case 623://待办标签信息
                    FNHttpClient.fetchLabels();
                    break;
                case 635://未读回复消息
                    FNHttpClient.fetchUnreadTaskMessages();
                    break;
                case 900://获取web列表
                    FNHttpClient.queryWebList(AppState.getAccount());
                    break;
                default:
                    break;
            }
        }
    }

    public static final String getEmailPrefix(String userEmail) {
        String emailPrefix;
        // With no email, the prefix comes from the user name: a senior account (type 2) takes the
        // name's last four characters, and any other account cuts the name at the "@" as if it
        // were an email.
        if (TextUtils.isEmpty(userEmail)) {
            String userName = AppState.getUserName();
            boolean senior = isSeniorAccountType(AccountPrefs.getAccountType());
            if (senior) {
                int len = userName.length();
                emailPrefix = userName.substring(len - 4);
            } else {
                emailPrefix = cutEmailDomain(userName);
            }
        } else {
            emailPrefix = cutEmailDomain(userEmail);
        }
        return emailPrefix;
    }

    private static String cutEmailDomain(String email) {
        // Keeps the part before the first "@", or the whole string if there is none, capped at 15
        // characters: "ab@host" gives "ab", and a 20-character local part keeps only its first 15.
        int index = email.indexOf("@");
        if (index < 0) {
            index = email.length();
        }
        int maxLenth = 15;
        if (index > maxLenth) {
            index = maxLenth;
        }
        return email.substring(0, index);
    }

    public static boolean isSeniorAccountType(int accountType) {
        if (accountType == 2) {
            return true;
        }
        return false;
    }
}
