/*
 * Runnable that, when run, calls WithdrawHistoryFragment.loadTransactions for the fragment it was
 * given.
 */
package app.ui;

public class DeferredRunnable implements Runnable {
    public final WithdrawHistoryFragment owner;

    public DeferredRunnable(WithdrawHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        WithdrawHistoryFragment.loadTransactions(owner);
    }
}
