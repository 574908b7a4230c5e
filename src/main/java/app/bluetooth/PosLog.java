/*
 * Writes Android log messages under the POS_SDK tag at four levels, only while the shared
 * debugEnabled flag is true. Null or empty messages are skipped in every case.
 */
package app.bluetooth;

import android.text.TextUtils;
import android.util.Log;

public class PosLog {

    /**
     * The flag is boxed and unboxed in each check, so setting it to null makes every logging call
     * throw NullPointerException.
     */
    public static Boolean debugEnabled = Boolean.FALSE;

    public static void info(String message) {
        if (debugEnabled && !TextUtils.isEmpty(message)) {
            Log.i("POS_SDK", message);
        }
    }

    public static void warn(String message) {
        if (debugEnabled && !TextUtils.isEmpty(message)) {
            Log.w("POS_SDK", message);
        }
    }

    public static void debug(String message) {
        if (debugEnabled && !TextUtils.isEmpty(message)) {
            Log.d("POS_SDK", message);
        }
    }

    public static void error(String message) {
        if (debugEnabled && !TextUtils.isEmpty(message)) {
            Log.e("POS_SDK", message);
        }
    }
}
