/*
 * Runnable that reloads the given TransactionHistoryFragment's transactions through the static
 * loadTransactions each time it runs.
 */
package app.ui;

public class PendingRefreshTask implements Runnable {
    public final TransactionHistoryFragment owner;

    public PendingRefreshTask(TransactionHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TransactionHistoryFragment.loadTransactions(owner);
    }
}
