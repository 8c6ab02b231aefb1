/*
 * The app's logging front end. The many public methods (d, debug, info, log, warn, error and the
 * rest) differ only in name, and each passes a fixed level, and a tag or the default one, to
 * write. write sends the line to logcat when enabled, and to a file when a directory is set and
 * the level is high enough. writeFile appends each line to a file named for the day. The static
 * fields set by init are shared by all callers.
 */
package im.yixin.qiye.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every line goes to logcat and, once init has named a directory, lines at or
 * above the chosen level are appended to a daily file there.
 */
public class Logger {
    private static final String DEFAULT_TAG = "qiye";

    /**
     * Null means no file output: write checks this field before calling writeFile.
     */
    private static String logDir;
    /**
     * Log constants rise from VERBOSE to ERROR, so the default INFO keeps I, W and E lines in the
     * file and drops D and V.
     */
    private static int fileLevel = Log.INFO;
    private static boolean toLogcat = true;

    /**
     * @param dir      directory of the log files (null: logcat only)
     * @param level    lowest android.util.Log level written to the file
     * @param logcat   whether lines also go to logcat
     */
    public static synchronized void init(String dir, int level, boolean logcat) {
        // An empty directory string counts as none, the same as null.
        logDir = dir == null || dir.length() == 0 ? null : dir;
        fileLevel = level;
        toLogcat = logcat;
        if (logDir != null) {
            // The directory is made here so that writeFile's FileWriter can create the day's file
            // inside it.
            new File(logDir).mkdirs();
        }
    }

    // ---- verbose / debug
    public static void d(String msg) {
        // Each d and debug overload logs at DEBUG; a one-argument form uses DEFAULT_TAG.
        write(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        write(Log.DEBUG, tag, msg, t);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        write(Log.DEBUG, tag, msg, t);
    }

    // ---- info
    public static void i(String msg) {
        write(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String msg) {
        write(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        write(Log.INFO, tag, msg, t);
    }

    public static void log(String msg) {
        write(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable t) {
        write(Log.INFO, tag, msg, t);
    }

    public static void logWithTag(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    /**
     * Network lines carry the fixed tag "network" at INFO.
     */
    public static void anetwork(String msg) {
        write(Log.INFO, "network", msg, null);
    }

    // ---- warn
    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void warn(String msg) {
        write(Log.WARN, DEFAULT_TAG, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    // ---- error
    public static void e(String msg) {
        write(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public static void error(String msg) {
        write(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    /**
     * aerror and logThrowable log at ERROR just as e and error do.
     */
    public static void aerror(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    /**
     * A null tag becomes DEFAULT_TAG, a null message the text "null", and a throwable's stack
     * trace is appended after a newline, so logcat and the file get the same text.
     */
    private static void write(int level, String tag, String msg, Throwable t) {
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        String text = msg == null ? "null" : msg;
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        if (toLogcat) {
            Log.println(level, tag, text);
        }
        // File output needs both a directory and a level at or above fileLevel; for example, with
        // fileLevel WARN, an info call reaches logcat only.
        if (logDir != null && level >= fileLevel) {
            writeFile(level, tag, text);
        }
    }

    /**
     * Synchronized so that lines from different threads are appended one at a time.
     */
    private static synchronized void writeFile(int level, String tag, String text) {
        Date now = new Date();
        // One file per day, named by eight digits for year, month and day, plus ".log", in the log
        // directory.
        File file = new File(logDir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        PrintWriter out = null;
        try {
            // FileWriter opens in append mode, and the file is opened and closed for each line, so
            // earlier lines of the day are kept.
            out = new PrintWriter(new FileWriter(file, true));
            // Each line reads time with milliseconds, level letter, "/", tag, ": " and text, for
            // example "12:00:01.250 W/net: timeout".
            out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + levelName(level) + "/" + tag + ": " + text);
        } catch (IOException e) {
            // a log that can't be written is dropped
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * ERROR, ASSERT and any other value not matched below print as "E".
     */
    private static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            default:
                return "E";
        }
    }

}
