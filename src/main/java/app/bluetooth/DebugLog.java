package app.bluetooth;

import android.util.Log;

public class DebugLog {
    /**
     * Error logging is off until this is set to true.
     */
    public static Boolean enabled = false;

    public static void logError(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }
}
