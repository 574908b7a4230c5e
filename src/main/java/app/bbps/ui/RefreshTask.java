/*
 * Runnable that calls loadReport on the report fragment it was created with.
 */
package app.bbps.ui;

public class RefreshTask implements Runnable {

    public final AepsReportFragment screen;

    public RefreshTask(AepsReportFragment reportFragment) {
        this.screen = reportFragment;
    }

    @Override
    public void run() {
        screen.loadReport();
    }
}
