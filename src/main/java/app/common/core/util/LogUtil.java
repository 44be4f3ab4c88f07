/*
 * Routes all logging through one private method that fills in the default tag and converts the
 * message; the long names and print are thin aliases.
 */
package app.common.core.util;

import android.util.Log;

/**
 * Logcat output for the whole app; every level name (d/debug, i/info, w/warn, e, print) goes through log().
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "LogUtil";

    private static void log(int priority, String tag, String msg) {
        // A null tag becomes "LogUtil", and String.valueOf turns a null message into "null", so
        // neither reaches Log.println as null.
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }
}
