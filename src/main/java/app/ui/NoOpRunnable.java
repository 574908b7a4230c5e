package app.ui;

/**
 * Runnable that does nothing.
 */
public class NoOpRunnable implements Runnable {
    /**
     * The argument is ignored; it exists only so a caller can pass its fragment.
     */
    public NoOpRunnable(TransactionHistoryFragment2 listReportFragment) {}

    @Override
    public void run() {
        // Do nothing
    }
}
