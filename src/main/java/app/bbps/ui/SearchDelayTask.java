/*
 * Runs after OperatorSheet's 400 ms delay. If the shimmer is still running, it stops it and
 * reveals the list. It then always builds a new adapter from dataList, installs it and notifies
 * it.
 */
package app.bbps.ui;

import android.view.View;

import app.bbps.adapter.NameListAdapter;

public class SearchDelayTask implements Runnable {

    public final OperatorSheet screen;

    public SearchDelayTask(OperatorSheet operatorSheet) {
        this.screen = operatorSheet;
    }

    @Override
    public void run() {
        if (screen.shimmerLayout.isShimmerStarted()) {
            screen.shimmerLayout.stopShimmer();
            screen.shimmerLayout.setVisibility(View.GONE);
            screen.recyclerView.setVisibility(View.VISIBLE);
        }
        screen.adapter = new NameListAdapter(screen.context, screen.dataList);
        screen.recyclerView.setAdapter(screen.adapter);
        screen.adapter.notifyDataSetChanged();
    }
}
