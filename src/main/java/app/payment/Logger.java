/*
 * Sends messages to logcat and to a daily text file on external storage, but only while
 * debugEnabled is true. The four log* methods each check the flag, then call writeLogFile and the
 * matching android.util.Log level under one tag. writeLogFile itself does not check the flag and
 * returns quietly when external storage is not mounted.
 */
package app.payment;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    /**
     * This starts false, so nothing is logged until a caller sets it.
     */
    public static Boolean debugEnabled = false;

    public static void writeLogFile(String logMsg) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        Date date = new Date();
        // The day-month-year pattern gives one file per calendar day, and each call appends to
        // that day's file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String MyDir = Environment.getExternalStorageDirectory().toString() + "/" + "MosambeeJar/";
        File dir = new File(MyDir);
        // mkdirs is safe to call each time; it returns false without error when the directory
        // already exists.
        dir.mkdirs();
        File logFile = new File(MyDir, "MosTraceLog_" + dateFormat.format(date) + ".txt");
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            PrintWriter pw = new PrintWriter(new FileWriter(logFile, true));
            // Each entry is written as a blank line, the Date's toString timestamp, a newline and
            // then the message. Closing the writer flushes it.
            pw.append("\n" + date + "\n" + logMsg);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void logException(Exception e) {
        if (debugEnabled) {
            writeLogFile("--------: " + e);
            Log.e("PayKit", e.toString());
        }
    }

    public static void logInfo(String msg) {
        if (debugEnabled) {
            writeLogFile("--------: " + msg);
            Log.i("PayKit", msg);
        }
    }

    public static void logError(String msg) {
        if (debugEnabled) {
            writeLogFile("--------: " + msg);
            Log.e("PayKit", msg);
        }
    }

    public static void logDebug(String msg) {
        if (debugEnabled) {
            writeLogFile("--------: " + msg);
            Log.d("PayKit", msg);
        }
    }


}
