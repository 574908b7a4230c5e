package app.ui;

/**
 * A Runnable that calls AepsTransactionFragment.fetchTransactions on the fragment it was built
 * with, so the fetch can be posted later.
 */
public class ShowTaskRunnable implements Runnable {

    public final AepsTransactionFragment owner;

    public ShowTaskRunnable(AepsTransactionFragment aepsTransactionFragment) {
        this.owner = aepsTransactionFragment;
    }

    @Override
    public void run() {
        AepsTransactionFragment.fetchTransactions(this.owner);
    }
}
