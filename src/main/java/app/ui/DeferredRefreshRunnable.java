package app.ui;

/**
 * Deferred runnable that calls fetchReport() on the AepsReportFragment.
 */
public class DeferredRefreshRunnable implements Runnable {
    public final AepsReportFragment host;

    public DeferredRefreshRunnable(AepsReportFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void run() {
        // Called after a delay, so it runs only if the host's fetchReport can still run at that
        // point.
        host.fetchReport();
    }
}
