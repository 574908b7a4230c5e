/*
 * Scroll listener that enables the fragment's pull-to-refresh only while the list's first attached
 * child is not scrolled above the top edge.
 */
package app.dmt.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view scroll listener for support reports
 */
public class SwipeRefreshScrollListener extends RecyclerView.OnScrollListener {
    public final SupportReportsFragment fragment;

    public SwipeRefreshScrollListener(SupportReportsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // An empty list reports 0 and keeps refresh enabled. A first child whose top is negative,
        // for example -12 after scrolling down, disables it.
        int topRowVerticalPosition =
                recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
        fragment.swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
    }
}
