/*
 * Scroll listener for AepsTransactionFragment's list that turns its swipe refresh on or off while
 * the list scrolls.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ListScrollRefreshListener extends RecyclerView.OnScrollListener {
    public final AepsTransactionFragment complaintsListFragment;

    public ListScrollRefreshListener(AepsTransactionFragment complaintsListFragment) {
        this.complaintsListFragment = complaintsListFragment;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // pull-to-refresh only while the list is scrolled to the top
        int topRowVerticalPosition = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
        // For example, a first row top of 0 enables refreshing, while -30 (partly scrolled off)
        // disables it; an empty list counts as 0 and enables it.
        complaintsListFragment.swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }
}
