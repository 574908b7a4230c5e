/*
 * Enables swipe-to-refresh on TransactionHistoryFragment3 only while its list sits at the top.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    public final TransactionHistoryFragment3 parent;

    public RecyclerScrollListener(TransactionHistoryFragment3 transactionHistoryFragment3) {
        this.parent = transactionHistoryFragment3;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Checks the top of the first attached child: a value of 0 or more enables refresh, and a
        // value such as -12 after scrolling disables it. An empty list counts as 0 and keeps
        // refresh enabled.
        this.parent.swipeRefresh.setEnabled((recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop()) >= 0);
    }
}
