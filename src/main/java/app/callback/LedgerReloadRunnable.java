package app.callback;

import in.evletix.activity.LedgerReportScreen;

/**
 * The ledger's first load, posted once the screen is built.
 */
public class LedgerReloadRunnable implements Runnable {
    public final LedgerReportScreen host;

    public LedgerReloadRunnable(LedgerReportScreen host) {
        this.host = host;
    }

    @Override
    public void run() {
        LedgerReportScreen.fetchReports(host);
    }
}
