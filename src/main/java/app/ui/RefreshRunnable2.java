/*
 * Runnable that calls fetchReport on the given MobileReportFragment when it runs.
 */
package app.ui;

public class RefreshRunnable2 implements Runnable {
    public final MobileReportFragment owner;

    public RefreshRunnable2(MobileReportFragment parent) {
        owner = parent;
    }

    @Override
    public void run() {
        owner.fetchReport();
    }
}
