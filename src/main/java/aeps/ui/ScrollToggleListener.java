/*
 * Enables the transactions fragment's swipe-to-refresh only while the first laid-out row starts at
 * or below the list's top edge.
 */
package aeps.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollToggleListener extends RecyclerView.OnScrollListener {
    public final AepsTransactionsFragment panel;

    public ScrollToggleListener(AepsTransactionsFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Swipe-to-refresh is only allowed while the list is scrolled to the top
        int topRowVerticalPosition =
                recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
        // For example, after scrolling 40 px the first row's top is -40, so refresh is disabled;
        // an empty list counts as at the top.
        panel.swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
    }
}
