package im.yixin.b.qiye.module.login.session;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.model.state.AppState;

/**
 * Keeps the third-type version stored in {@link AccountPrefs} up to date and
 * resets outdated client types.
 */
public class LoginVersionGuard {

    private static int defaultVersion = 1;
    private static int currentVersion = defaultVersion;
    private static int minVersion = 0;

    /**
     * Stores {@link #currentVersion} as the third-type version in the prefs.
     */
    public static void applyCurrentVersion() {
        AccountPrefs.setThirdTypeVersion(currentVersion);
    }

    /**
     * Returns true when the client type is unset or has just been reset to -1. For example, with
     * stored version 0 and current 1, a type other than 2 is reset, while type 2 is only stamped
     * with version 1. A stored 1 returns false.
     */
    public static boolean checkVersionUpgrade() {
        int thirdType = AppState.getClientType();
        if (thirdType == -1) {
            return true;
        }

        boolean needUpdate = (AccountPrefs.getThirdTypeVersion() != currentVersion);
        boolean tooOrder = (AccountPrefs.getThirdTypeVersion() < defaultVersion);
        if (needUpdate && tooOrder) {
            if (thirdType != 2) {
                AccountPrefs.setThirdType(-1);
                return true;
            } else {
                AccountPrefs.setThirdTypeVersion(defaultVersion);
            }
        }

        return false;
    }
}
