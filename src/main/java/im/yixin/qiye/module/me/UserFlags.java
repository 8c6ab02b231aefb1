/*
 * Reads feature switches from a per-account config string that holds a decimal integer bit mask.
 * Each check parses that string again and tests one bit, and returns a fixed default when nothing
 * is stored.
 */
package im.yixin.qiye.module.me;

import android.text.TextUtils;

import im.yixin.b.qiye.common.prefs.AccountPrefs;

/**
 * 标记位
 */
public class UserFlags {

    public static int FLAG_1 = 1 << 0; // 默认true
    public static int FLAG_2 = 1 << 1; // 默认false
    public static int FLAG_4 = 1 << 2;
    public static int FLAG_8 = 1 << 3; // 默认true

    /**
     * FLAG_1默认true
     */
    public static boolean isFlag1Enabled() {
        String flags = AccountPrefs.getUserConfig();
        if (TextUtils.isEmpty(flags)) {
            return true;
        }
        // For example, a stored "9" has bits 1 and 8 set: FLAG_1 is enabled, FLAG_2 is not, and
        // isFlag8Disabled returns false.
        return ((Integer.valueOf(flags) & FLAG_1) != 0);
    }

    /**
     * FLAG_2默认false
     */
    public static boolean isFlag2Enabled() {
        String flags = AccountPrefs.getUserConfig();
        if (TextUtils.isEmpty(flags)) {
            return false;
        }
        return ((Integer.valueOf(flags) & FLAG_2) != 0);
    }

    /**
     * FLAG_8默认true
     */
    public static boolean isFlag8Disabled() {
        String flags = AccountPrefs.getUserConfig();
        if (TextUtils.isEmpty(flags)) {
            return true;
        }
        // A stored mask reports disabled only when bit 8 is clear; with no config stored, the
        // method returns true.
        return ((Integer.valueOf(flags) & FLAG_8) == 0);
    }

    /**
     * 是否已经设置各个开关
     */
    public static boolean hasFlagSettings() {
        // Lets callers tell a stored mask apart from the defaults that the checks above fall back
        // to.
        return !TextUtils.isEmpty(AccountPrefs.getUserConfig());
    }

    public static boolean isAlwaysAllowed() {
        return true;
    }
}
