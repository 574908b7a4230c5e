/*
 * Scroll listener that enables the fragment's swipe refresh only while the list's first attached
 * child sits at or below the list's top edge, so a pull-down refreshes only at the top.
 */
package aeps.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ReportScrollListener extends RecyclerView.OnScrollListener {
    public final AepsSupportFragment fragment;

    public ReportScrollListener(AepsSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dX, int dY) {
        // An empty list counts as top 0 and keeps refresh enabled. A first child scrolled partly
        // off screen has a negative top, for example -12, which disables it.
        int topRowVerticalPosition = recyclerView.getChildCount() == 0 ?
                0 : recyclerView.getChildAt(0).getTop();
        fragment.swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
    }
}
