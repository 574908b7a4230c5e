/*
 * Scroll listener that lets swipe-to-refresh work only while the list is at its top. It reads the
 * top of the first attached child. With no children, the top counts as 0, so swipe stays enabled.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeRefreshScrollListener extends RecyclerView.OnScrollListener {

    public final SupportReportFragment owner;

    public SwipeRefreshScrollListener(SupportReportFragment supportReportFragment) {
        owner = supportReportFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int topRowVerticalPosition =
                recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();

        // If the first row is scrolled 12 px up, its top is -12 and swipe is disabled. At 0 or
        // below the edge, swipe is enabled.
        owner.swipe.setEnabled(topRowVerticalPosition >= 0);
    }
}
