/*
 * Enables the withdraw history's swipe refresh only while the first attached row's top is at or
 * below the list's top edge, or when the list has no children.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public class RefreshEnableScrollListenerB extends RecyclerView.OnScrollListener {
    public final WithdrawHistoryFragment scrollHost;

    public RefreshEnableScrollListenerB(WithdrawHistoryFragment host) {
        this.scrollHost = host;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // After any scroll, the first child's top is negative once it has moved up past the edge,
        // which disables refresh.
        int topRow = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
        this.scrollHost.refreshLayout.setEnabled(topRow >= 0);
    }
}
