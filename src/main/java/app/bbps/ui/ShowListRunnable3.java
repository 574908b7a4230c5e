/*
 * Delayed step posted by OperatorBottomSheet2 that hides the shimmer if it is running, then
 * installs a new adapter over the sheet's items and refreshes it.
 */
package app.bbps.ui;

import android.view.View;

import app.bbps.adapter.TypeListAdapter;

public class ShowListRunnable3 implements Runnable {
    public final OperatorBottomSheet2 sheet;

    public ShowListRunnable3(OperatorBottomSheet2 operatorBottomSheet2) {
        this.sheet = operatorBottomSheet2;
    }

    @Override
    public void run() {
        if (this.sheet.shimmerLayout.isShimmerStarted()) {
            this.sheet.shimmerLayout.stopShimmer();
            this.sheet.shimmerLayout.setVisibility(View.GONE);
            this.sheet.recyclerView.setVisibility(View.VISIBLE);
        }
        OperatorBottomSheet2 operatorBottomSheet2 = this.sheet;
        // sheet.adapter is replaced, so BillerSearchWatcher and the click handler, which both read
        // that field, use this adapter from now on.
        operatorBottomSheet2.adapter = new TypeListAdapter(sheet.context, operatorBottomSheet2.billers);
        OperatorBottomSheet2 operatorBottomSheet22 = this.sheet;
        operatorBottomSheet22.recyclerView.setAdapter(operatorBottomSheet22.adapter);
        this.sheet.adapter.notifyDataSetChanged();
    }
}
