/*
 * Runnable that ends the operator sheet's loading state and attaches a new BillerAdapter built
 * from the sheet's operators.
 */
package app.bbps.ui;

import android.view.View;

import app.bbps.adapter.BillerAdapter;

public class ShowListRunnable implements Runnable {
    public final OperatorBottomSheet sheet;
    public ShowListRunnable(OperatorBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void run() {
        if (sheet.shimmerLayout.isShimmerStarted()) {
            sheet.shimmerLayout.stopShimmer();
            sheet.shimmerLayout.setVisibility(View.GONE);
            sheet.recyclerView.setVisibility(View.VISIBLE);
        }

        // The new adapter is stored back on the sheet, so its click handler and search watcher use
        // it from now on.
        sheet.adapter = new BillerAdapter(sheet.context, sheet.operators);
        sheet.recyclerView.setAdapter(sheet.adapter);
        sheet.adapter.notifyDataSetChanged();
    }
}
