/*
 * Runnable that reloads the given TransactionHistoryFragment's transactions; it is posted as the
 * delayed task once the shimmer has started.
 */
package app.dmt.ui;

public class ReloadTransactionsRunnable implements Runnable{
    public final TransactionHistoryFragment fragment;

    public ReloadTransactionsRunnable(TransactionHistoryFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void run() {
        TransactionHistoryFragment.loadTransactions(fragment);
    }
}
