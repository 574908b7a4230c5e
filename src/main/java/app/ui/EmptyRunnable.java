package app.ui;

/**
 * Does nothing, and the fragment argument is ignored.
 */
public class EmptyRunnable implements Runnable {

    public EmptyRunnable(WithdrawHistoryFragment feed) {
    }

    @Override
    public void run() {

    }
}
