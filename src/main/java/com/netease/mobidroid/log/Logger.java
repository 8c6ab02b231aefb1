/*
 * Wraps logcat and checks the log switch on every call, so turning logging on or off takes effect
 * at once.
 */
package com.netease.mobidroid.log;

import android.util.Log;

import com.netease.mobidroid.Settings2;

/**
 * The tracker's log: written to logcat only while logging is enabled in Settings2, errors always.
 */
public class Logger {

    private static boolean enabled() {
        return Settings2.getInstance().isLogEnabled();
    }

    public static void debug(String tag, String msg) {
        if (enabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        if (enabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    /**
     * Errors ignore the switch; String.valueOf prints a null message as "null".
     */
    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
