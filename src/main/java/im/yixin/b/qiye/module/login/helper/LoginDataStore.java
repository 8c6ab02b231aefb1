package im.yixin.b.qiye.module.login.helper;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.CreateUserResInfo;

/**
 * The stored login data (the IM account and token, company, https key) and the session that
 * starts from it.
 */
public class LoginDataStore {

    private static final LoginDataStore instance = new LoginDataStore();

    public static LoginDataStore getInstance() {
        return instance;
    }

    /**
     * Forgets the stored login data.
     */
    public static void clear() {
        FNHttpsPolicy.setKey2("");
        AccountPrefs.setAccount("");
        AccountPrefs.setNimToken("");
        AccountPrefs.setCompanyId("");
    }

    /**
     * Keeps the login data a newly created user got from the server.
     */
    public static void save(CreateUserResInfo info) {
        FNHttpsPolicy.setKey2(info.getKey2());
        AccountPrefs.setAccount(String.valueOf(info.getUid()));
        AccountPrefs.setNimToken(info.getNimToken());
        AccountPrefs.setCompanyId(String.valueOf(info.getCompanyId()));
        AccountPrefs.setAppAccount(info.getAccount());
        AccountPrefs.setEmail(info.getEmail());
    }

    /**
     * The IM login with account and token succeeded: the app state takes them.
     */
    public void onSessionStart(String account, String token) {
        AppState.setAccount(account);
        AppState.setToken(token);
    }

    /**
     * The SDK's data sync after login is over: the app's own data sync starts.
     */
    public void clientAllSync() {
        LoginManager.getInstance().startSyncAndConnect();
    }
}
