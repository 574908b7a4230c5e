/*
 * Runnable that reloads the transaction report by calling the fragment's fetchReport when run.
 */
package app.dmt.ui;

public class RefreshRunnable implements Runnable {
    public final TransactionReportFragment fragment;

    public RefreshRunnable(TransactionReportFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.fetchReport();
    }
}
