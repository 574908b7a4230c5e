package app.printer.log.file;

import android.util.Log;

/**
 * Stand-in for the printer library's file logger: writes to the Android log.
 */
public class FileLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
