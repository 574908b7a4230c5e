/*
 * Enables pull-to-refresh in TransactionHistoryFragment only while the list's first attached child
 * is not scrolled above the top edge.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollEnableListener2 extends RecyclerView.OnScrollListener {
    public final TransactionHistoryFragment fragment;

    public ScrollEnableListener2(TransactionHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // An empty list counts as top 0 and keeps refresh on. A first child whose top is -40 turns
        // refresh off.
        int top = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
        fragment.swipeRefresh.setEnabled(top >= 0);
    }
}
