/*
 * Runnable that reloads the DTH report by calling DthReportFragment.loadReport when it is run.
 */
package app.ui;

public class FragmentReloadRunnable implements Runnable {

    public final DthReportFragment listFragment;

    public FragmentReloadRunnable(DthReportFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void run() {
        listFragment.loadReport();
    }
}
