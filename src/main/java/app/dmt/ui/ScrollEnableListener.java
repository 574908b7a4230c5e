/*
 * Scroll listener that enables pull-to-refresh only while the list sits at its top, judged from
 * the top edge of the first visible child on each scroll.
 */
package app.dmt.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollEnableListener extends RecyclerView.OnScrollListener{

    public final TransactionHistoryFragment fragment;

    public ScrollEnableListener(TransactionHistoryFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // An empty list counts as being at the top. A first child with a negative top is partly
        // scrolled off, so the swipe gesture is disabled and does not compete with the scroll.
        int topRowVerticalPosition =
                recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
        fragment.swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
    }
}
