package app.printer.log;

import android.util.Log;

/**
 * Stand-in for the printer library's logger: writes to the Android log at or above its level.
 */
public class Log2 {
    public static int level = 3;

    public static void debug(String tag, String message) {
        if (level <= 1) Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        if (level <= 2) Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
