package app.ui;

/**
 * Calls loadReport on the WithdrawReportFragment it holds, whenever the runnable is run.
 */
public class DelayedActionRunnable implements Runnable {
    public final WithdrawReportFragment target;
    public DelayedActionRunnable(WithdrawReportFragment target) {
        this.target = target;
    }
    @Override
    public void run() {
        target.loadReport();
    }
}
