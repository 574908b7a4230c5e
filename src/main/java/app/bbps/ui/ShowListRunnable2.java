/*
 * Runs on the sheet's delayed handler and ends the shimmer if it is still running. It always
 * builds a new StateListAdapter over sheet.items and attaches it. Text typed into the search box
 * beforehand is not filtered again by this runnable.
 */
package app.bbps.ui;

import android.view.View;

import app.bbps.adapter.StateListAdapter;

public class ShowListRunnable2 implements Runnable {
    public final DistrictBottomSheet sheet;

    public ShowListRunnable2(DistrictBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void run() {
        if (sheet.shimmerLayout.isShimmerStarted()) {
            sheet.shimmerLayout.stopShimmer();
            sheet.shimmerLayout.setVisibility(View.GONE);
            sheet.recyclerView.setVisibility(View.VISIBLE);
        }
        sheet.adapter = new StateListAdapter(sheet.context, sheet.items);
        sheet.recyclerView.setAdapter(sheet.adapter);
        sheet.adapter.notifyDataSetChanged();
    }
}
