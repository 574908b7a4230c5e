/*
 * Runnable that, when run, calls DthTransactionFragment.loadTransactions for the fragment it was
 * given.
 */
package app.ui;

public class ReloadRunnable2 implements Runnable {
    public final DthTransactionFragment form;

    public ReloadRunnable2(DthTransactionFragment form) {
        this.form = form;
    }

    @Override
    public void run() {
        DthTransactionFragment.loadTransactions(form);
    }
}
