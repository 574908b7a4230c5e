/*
 * Reloads the given history fragment's transactions through the static
 * TransactionHistoryFragment2.loadTransactions whenever it is run.
 */
package app.ui;

public class RefreshRunnable implements Runnable {

    public final TransactionHistoryFragment2 historyFragment;

    public RefreshRunnable(TransactionHistoryFragment2 fragment) {
        this.historyFragment = fragment;
    }

    @Override
    public void run() {
        TransactionHistoryFragment2.loadTransactions(historyFragment);
    }
}
