package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView scroll listener that enables/disables SwipeRefreshLayout
 * based on scroll position: enabled when at top, disabled when scrolled.
 */
public class RefreshEnableScrollListener extends RecyclerView.OnScrollListener {
    public final DthTransactionFragment scrollHost;

    public RefreshEnableScrollListener(DthTransactionFragment host) {
        this.scrollHost = host;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With no rows the list counts as being at the top. Otherwise a negative top on the first
        // visible child means the list is scrolled.
        int firstTop = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
        scrollHost.swipeRefreshLayout.setEnabled(firstTop >= 0);
    }
}
