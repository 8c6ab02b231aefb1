/*
 * Holds the signed-in session and app settings in static fields, so the whole process shares one
 * copy. setContext must run before the string-resource helpers return real text, and it also
 * initialises AVChatSender and loads environment settings. loadSettings refills the session from
 * AccountPrefs, and clearSession resets it and blanks the stored token, account and company id.
 * Setting the account also pushes it to NimKit and AVChatSender. Changing the login status signals
 * observers through LiveData.
 */
package im.yixin.app.qiye.model.state;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import im.yixin.b.qiye.common.env.EnvManager;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.module.audiovideo.AVChatSender;

/**
 * App State container
 */
public class AppState {

    /**
     * Application-wide context set by setContext; while it is null the resource helpers below
     * return empty results.
     */
    private static Context context;

    private static boolean loggedIn;
    private static String phone;
    private static String countryCode;
    private static int clientType;
    private static int loginStatus;

    private static String userName;

    private static String password;

    private static String account;
    private static String token;

    private static String language;

    private static String email;
    private static String avatarUrl;

    private static boolean notificationsEnabled;
    private static boolean vibrateEnabled;
    private static boolean soundEnabled;

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        AppState.email = email;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        AppState.account = account;
        // Keeps the messaging kit and the audio/video sender on the same account as this field,
        // including null when the session is cleared.
        NimKit.setAccount(account);
        AVChatSender.setAccount(account);
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppState.context = context;
        // Context is stored first, so AVChatSender.init and EnvManager.loadEnv run with it already
        // available through getContext.
        AVChatSender.init(context);
        EnvManager.loadEnv(context);
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        AppState.userName = userName;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        AppState.password = password;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        AppState.token = token;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean loggedIn) {
        AppState.loggedIn = loggedIn;
    }

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String phone) {
        AppState.phone = phone;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static void setCountryCode(String countryCode) {
        AppState.countryCode = countryCode;
    }

    public static int getClientType() {
        return clientType;
    }

    public static void setClientType(int clientType) {
        AppState.clientType = clientType;
    }

    /**
     * Resets the in-memory session to a guest state and clears the persisted token, account and
     * company id, so a later loadSettings does not restore them.
     */
    public static void clearSession() {
        setAccount(null);
        token = null;
        userName = null;
        password = null;
        loggedIn = false;
        // Country code is reset to "86" rather than null, so callers always get a value after
        // logout.
        countryCode = "86";
        phone = null;
        avatarUrl = null;
        // Guest status makes isMember, isAdmin and isAdminOrMember all false.
        loginStatus = LS_GUEST;
        AccountPrefs.setNimToken("");
        AccountPrefs.setAccount("");
        AccountPrefs.setCompanyId("");
    }

    /**
     * Copies preference values into the fields in the order shown: password from the company id,
     * the logged-in flag from isBiz, the avatar URL from the email, and the login status from the
     * user type.
     */
    public static final void loadSettings() {
        setAccount(AccountPrefs.getAccount());
        setToken(AccountPrefs.getNimToken());
        setPassword(AccountPrefs.getCompanyId());
        setUserName(AccountPrefs.getAppAccount());
        setLoggedIn(AccountPrefs.isBiz());
        setAvatarUrl(AccountPrefs.getEmail());
        setLoginStatus(AccountPrefs.getUserType());
        setClientType(AccountPrefs.getThirdType());
        // A stored third type of -1 is replaced and persisted: 2 when isBiz is true and 1
        // otherwise. A later load then reads the saved value instead of -1.
        if (getClientType() == -1) {
            if (AccountPrefs.isBiz()) {
                AccountPrefs.setThirdType(2);
                setClientType(2);

            } else {
                AccountPrefs.setThirdType(1);
                setClientType(1);

            }
        }
    }


    public static String getLanguage() {
        return language;
    }


    public static void setLanguage(String language) {
        AppState.language = language;
    }

    public static void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    public static boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public static void setAvatarUrl(String avatarUrl) {
        AppState.avatarUrl = avatarUrl;
    }


    public static boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public static void setVibrateEnabled(boolean vibrateEnabled) {
        AppState.vibrateEnabled = vibrateEnabled;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean soundEnabled) {
        AppState.soundEnabled = soundEnabled;
    }

    /**
     * Login status codes compared by the role checks below; any other value matches none of them.
     */
    private static final int LS_GUEST = 1;
    private static final int LS_MEMBER = 2;
    private static final int LS_STAFF = 3;

    public static boolean isAdmin() {
        return getLoginStatus() == LS_STAFF;
    }

    public static boolean isMember() {
        return getLoginStatus() == LS_MEMBER;
    }

    /**
     * True for status 2 or 3 and false for 1 or any unknown value.
     */
    public static boolean isAdminOrMember() {
        return isMember() || isAdmin();
    }

    public static int getLoginStatus() {
        return loginStatus;
    }

    public static void setLoginStatus(int status) {
        loginStatus = status;
        // LiveData.setValue must be called on the main thread, so from other threads only the
        // field changes and observers get no signal.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loginStatusLiveData.setValue(true);
        }
    }

    /**
     * Carries only a true signal on each change, so observers must read getLoginStatus for the
     * actual value.
     */
    private static MutableLiveData<Boolean> loginStatusLiveData = new MutableLiveData<>();

    public static LiveData<Boolean> getLoginStatusLiveData() {
        return loginStatusLiveData;
    }

    /**
     * Returns "" before setContext has been called, so early callers get blank text instead of an
     * exception.
     */
    public static String getStringRes(int resId) {
        if (context == null) {
            return "";
        }
        return context.getResources().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        if (context == null) {
            return "";
        }
        return context.getResources().getString(resId, args);
    }

    /**
     * Empty array, not null, when no context is set, so callers can loop over the result directly.
     */
    public static String[] getStringArray(int resId) {
        if (context == null) {
            return new String[0];
        }
        return context.getResources().getStringArray(resId);
    }

}
