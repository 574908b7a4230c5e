/*
 * Turns pull-to-refresh on the support fragment on or off as its list scrolls. Refresh stays
 * enabled only while the first visible row is not cut off at the top edge.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollEnableListener extends RecyclerView.OnScrollListener {
    public final DthSupportFragment fragment;

    public ScrollEnableListener(DthSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A scroll-state change alone does not touch the refresh layout. Only onScrolled does.
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // An empty list counts as at the top. Otherwise the top edge of the first attached child
        // is read.
        int topRowVerticalPosition =
                recyclerView.getChildCount() == 0 ?
                        0 : recyclerView.getChildAt(0).getTop();
        // A top of 0 or more enables refresh. For example, -12 after scrolling up by part of a row
        // disables it.
        fragment.refreshLayout.setEnabled(topRowVerticalPosition >= 0);
    }
}
