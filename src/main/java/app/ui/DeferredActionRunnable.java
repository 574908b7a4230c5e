/*
 * Wraps DepositReportFragment's loadReport call in a Runnable so it can be posted to run later.
 */
package app.ui;

public class DeferredActionRunnable implements Runnable {
    public final DepositReportFragment owner;

    public DeferredActionRunnable(DepositReportFragment depositReportFragment) {
        owner = depositReportFragment;
    }

    @Override
    public void run() {
        owner.loadReport();
    }
}
