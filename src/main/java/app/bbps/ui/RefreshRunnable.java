/*
 * Runnable that reloads the given BbpsTransactionFragment's transactions through its static
 * loadTransactions method.
 */
package app.bbps.ui;

public class RefreshRunnable implements Runnable {
    public final BbpsTransactionFragment fragment;
    public RefreshRunnable(BbpsTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        BbpsTransactionFragment.loadTransactions(fragment);
    }
}
