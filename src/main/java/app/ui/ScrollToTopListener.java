/*
 * Lets the fragment's swipe-to-refresh act only when the first visible row's top is not above the
 * list's top edge.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollToTopListener extends RecyclerView.OnScrollListener {
    public final WalletAccountListFragment fragment;
    public ScrollToTopListener(WalletAccountListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        //********** Scroll to Top and make Refresh enable **********//
        int topRowVerticalPosition =
                recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
        // An empty list counts as top 0 and enables refresh; a first visible row whose top sits 30
        // px above the list gives -30 and disables it.
        fragment.swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
    }
}
