/*
 * Scroll listener that allows pull-to-refresh on a BbpsTransactionFragment only while its list
 * sits at the top.
 */
package app.bbps.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollEnabledListener extends RecyclerView.OnScrollListener {
    public final BbpsTransactionFragment fragment;
    public ScrollEnabledListener(BbpsTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // When the list is scrolled fully up, the first laid-out child's top is at or below the
        // list's top edge; an empty list counts as being at the top.
        int topRowVerticalPosition = recyclerView.getChildCount() == 0 ?
                0 : recyclerView.getChildAt(0).getTop();
        fragment.swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
    }
}
