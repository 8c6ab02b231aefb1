/*
 * Holds the in-memory state of a login in progress: the validated account, third-party type,
 * account type and any prefilled profile of a new user. applyValidUserInfo fills it from a
 * validation response, saveToSettings reloads it from AccountPrefs, and LoginManager reads
 * accountType and thirdParty from it when storing credentials. clear puts every field back to its
 * initial value and is called after a successful login and on logout.
 */
package im.yixin.b.qiye.module.login.session;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.model.AuthUserModel;
import im.yixin.b.qiye.network.http.res.ValidUserResInfo;

public class LoginSession {
    private static LoginSession session = null;
    /**
     * The initial values here must match those in clear, so a cleared session looks the same as a
     * new one.
     */
    public int needBind = 1;
    public String account;
    public int thirdParty = -1;
    public String token;
    public String secret;
    public int state = -1;
    public String userName;
    public AuthUserModel user;
    public int mode = 0;
    public int accountType = 1;
    /**
     * A new user's login id and token and the profile known for them, shown prefilled on the
     * profile screen.
     */
    public String loginId;
    public String loginToken;
    public String email;
    public String name;
    public String department;
    public String position;
    public String mobile;

    public static LoginSession getInstance() {
        // The instance is created on first use and kept; clear resets its fields but does not
        // replace it.
        if (null == session) {
            session = new LoginSession();
        }
        return session;
    }

    public void clear() {
        this.account = null;
        this.token = null;
        this.secret = null;
        this.thirdParty = -1;
        this.state = -1;
        this.userName = null;
        this.user = null;
        this.needBind = 1;
        this.accountType = 1;
        this.mode = 0;
        this.loginId = null;
        this.loginToken = null;
        this.email = null;
        this.name = null;
        this.department = null;
        this.position = null;
        this.mobile = null;
    }

    /**
     * Copies the stored app account, third-party type and account type from AccountPrefs into this
     * session, then passes the account name and client type to AppState.
     */
    public void saveToSettings() {
        account = AccountPrefs.getAppAccount();
        thirdParty = AccountPrefs.getThirdType();
        accountType = AccountPrefs.getAccountType();
        // The biz flag overrides the stored third type with 2, matching saveLoginData, which sets
        // biz exactly when third party is 2.
        if (AccountPrefs.isBiz()) {
            thirdParty = 2;
        }
        AppState.setUserName(account);
        AppState.setClientType(thirdParty);
    }

    public void applyValidUserInfo(ValidUserResInfo userResInfo) {
        account = userResInfo.getAccount();
        thirdParty = userResInfo.getThirdParty();
        state = userResInfo.getState();
        user = userResInfo.getUser();
        needBind = userResInfo.getNeedBind();
        accountType = userResInfo.getAccountType();
    }
}
