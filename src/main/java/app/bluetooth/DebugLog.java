/*
 * Static logging helpers over Android Log: logError writes error entries only while the enabled
 * flag is true, whereas write and log always emit debug entries under the DebugLog tag.
 */
package app.bluetooth;

import android.util.Log;

public class DebugLog {
    public static Boolean enabled = false;

    public static void logError(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    /** Logs a frame or port line written by the SDK. */
    public static void write(String line) {
        Log.d("DebugLog", line);
    }

    public static void write(String port, int baudRate) {
        write(port + " @" + baudRate);
    }

    public static void log(String message) {
        write(message);
    }
}
