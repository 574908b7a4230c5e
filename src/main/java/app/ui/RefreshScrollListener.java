/*
 * Keeps pull-to-refresh on the transaction history screen enabled only while its list is at the
 * top, re-checking on every scroll event.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public class RefreshScrollListener extends RecyclerView.OnScrollListener {

    public final TransactionHistoryFragment2 owner;

    public RefreshScrollListener(TransactionHistoryFragment2 fragment) {
        this.owner = fragment;
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Allow pull-to-refresh only when the list is scrolled to the top
        int topRowVerticalPosition =
                recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();

        owner.swipeRefresh.setEnabled(topRowVerticalPosition >= 0);

    }
}
