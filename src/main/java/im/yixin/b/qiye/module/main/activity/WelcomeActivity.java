/*
 * Launch entry that decides, on each create or new intent, whether to go to the login screen or
 * the main screen, and then finishes itself. route checks that the account, SDK token and key2 are
 * all stored. If they are, enterWithSession and handleIntent open MainActivity, forwarding a
 * single notification message when one is present. Otherwise goToLogin clears the key and the
 * session and starts one of two login flows. The static firstLaunch flag lasts for the process, so
 * the splash background is shown only on the first create before any onResume.
 */
package im.yixin.b.qiye.module.main.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.DATracker;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.session.LoginSession;
import im.yixin.b.qiye.module.login.session.LoginVersionGuard;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.ArrayList;

public class WelcomeActivity extends TActionBarActivity {
    /**
     * Static, so once onResume has run it stays false for later instances in the same process.
     */
    private static boolean firstLaunch = true;
    private boolean splashShown = false; // 是否显示过闪屏页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        AppState.setNotificationsEnabled(true);

        Intent intent = getIntent();
        // Debug links are handled before the task-root check, so they still take effect when this
        // instance finishes at once.
        handleDebugIntent(intent);
        // A MAIN launch, or a null intent, into a task that already has activities below this one
        // just finishes and leaves the existing task in front. The condition parses as intent ==
        // null || (action non-null and equal to MAIN).
        if (!isTaskRoot() && (intent == null || intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN))) {
            finish();
            return;
        }

        if (savedInstanceState != null) {
            // 避免重启之后，拿到重启前的数据
            setIntent(new Intent());
        }

        route();

        // Checked after route, which may already have finished the activity; the splash only sets
        // the window background.
        if (firstLaunch) {
            showSplash();
        }
    }

    private void handleDebugIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && "hubble.sdk".equals(uri.getHost())) {
                DATracker.getInstance().startRemoteDebug(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (firstLaunch) {
            // Cleared here rather than in onCreate, so handleIntent, reached through route in the
            // first create, still sees true.
            firstLaunch = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDebugIntent(intent);

        // The new intent is set before route so handleIntent reads its extras instead of the old
        // ones.
        setIntent(intent);
        route();
    }

    @Override
    protected void onDestroy() {
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        AppState.setNotificationsEnabled(false);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is emptied so this screen keeps no saved state across recreation.
        outState.clear();
    }

    private void route() {
        if (hasLocalTokens()) {
            enterWithSession();
        } else {
            goToLogin();
        }
    }

    /**
     * 有session，直接进入主页面
     */
    private void enterWithSession() {
        FNHttpsPolicy.getKey2();
        handleIntent();
    }

    /**
     * 无session，跳转到登录页
     */
    private void goToLogin() {
        FNHttpsPolicy.setKey2("");
        LoginSession.getInstance().clear();

        // Auth login is used only when an app account is cached and the version guard returns
        // false; a missing account or a true result leads to account login.
        if (hasCachedAccount() && !LoginVersionGuard.checkVersionUpgrade()) {
            LoginActivity.startAuthLogin(this, null, true);
        } else {
            LoginActivity.startAccountLogin(this, null);
        }
        finish();
    }

    private boolean hasCachedAccount() {
        return !TextUtils.isEmpty(AccountPrefs.getAppAccount());
    }

    /*
     * ************************* 处理intent **********************
     */

    private void handleIntent() {
        Logger.info("welcomeactivity::onIntent");
        if (TextUtils.isEmpty(AppState.getAccount())) { // 真正需要进入主页面，却拿不到账号
            if (!VersionUtils.isUpgrading()) { // 已经处于升级界面时，不能再跳转到登录页
                goToLogin();
            }
            finish();
        } else { // 有账号，直接进入主页面
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                handleNotifyIntent(intent);
            } else if (firstLaunch || intent != null) {
                enterMainDefault();
            } else {
                finish();
            }
        }
    }

    private void handleNotifyIntent(Intent intent) {
        ArrayList messages = (ArrayList) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        // Only a list of exactly one message is forwarded as the extra; a null list or a list of
        // zero or several messages opens the main screen without it.
        if (messages != null && messages.size() == 1) {
            openMain(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) messages.get(0)));
        } else {
            openMain(null);
        }
    }

    /**
     * 判断本地是否存在账号信息
     */
    private boolean hasLocalTokens() {
        String account = AccountPrefs.getAccount();
        String sdkToken = AccountPrefs.getNimToken();
        String appKey2 = AccountPrefs.getAppKey2();
        Logger.debug("get local sdk token empty=" + TextUtils.isEmpty(sdkToken));
        // All three values must be non-empty; a stored account with an empty token or key2 counts
        // as no session and leads to login.
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(sdkToken)
                && !TextUtils.isEmpty(appKey2);
    }

    /*
     * ************************* UI **********************
     */

    private void showSplash() {
        getWindow().setBackgroundDrawableResource(R.drawable.splash_bg);
        splashShown = true;
    }

    /*
     * ************************* 导航到主页面 **********************
     */

    private void enterMainDefault() {
        openMain(null);
    }

    private void openMain(Intent intent) {
        // Finished after starting the main screen so back doesn't return here.
        MainActivity.start(this, intent);
        finish();
    }

    @Override
    protected boolean checkUrge() {
        return false;
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

}
