/*
 * When run, only writes a "print" debug log entry, and ignores its constructor argument.
 */
package app.payment;

import app.bluetooth.DebugLog;

public class PrintTask implements Runnable {
    public PrintTask(OfflineOwner offlineOwner) {
    }

    @Override
    public void run() {
        DebugLog.log("print");
    }
}
