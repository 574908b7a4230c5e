package app.ui;

/**
 * Runnable that reloads the owning transaction history fragment's transactions each time it runs.
 */
public class RefreshRunnable3 implements Runnable {

    public final TransactionHistoryFragment3 owner;

    public RefreshRunnable3(TransactionHistoryFragment3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TransactionHistoryFragment3.loadTransactions(owner);
    }
}
