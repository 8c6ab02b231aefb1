package im.yixin.b.qiye.application;

import android.app.Application;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;

import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.qiye.module.session.SessionLauncher;

/**
 * The app's Application: gives AppState its context and the stored session, then starts the
 * messaging SDK and the IM kit, the message views, the notification channels and the tracker.
 */
public class FNApplication extends Application {

    /**
     * When set, a version change does not mark the upgrade indicators (see
     * AppUpgrateReceiver.upgradeIfNeeded, which the main screen runs).
     */
    public static boolean skipUpgrade = false;

    @Override
    public void onCreate() {
        super.onCreate();

        AppState.setContext(this);
        ActivityTracker.getInstance().register(this);
        AppState.loadSettings();

        // NimKit.init sets up the storage root that the SDK options name. The SDK then logs in
        // again by itself with the stored account and token.
        NimKit.init(this);
        AppDatabaseHelper.getInstance().initApp(this);
        // A stored session skips the login, which is what opens the account's own database.
        if (storedLoginInfo() != null) {
            AppDatabaseHelper.getInstance().initForAccount(this);
        }
        NIMClient.init(this, storedLoginInfo(), NimKit.getSDKOptions());
        SessionLauncher.init();

        NotificationHelper.init();
        Analytics.initTracker();
    }

    private static LoginInfo storedLoginInfo() {
        String account = AccountPrefs.getAccount();
        String token = AccountPrefs.getNimToken();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            return null;
        }
        return new LoginInfo(account, token);
    }
}
