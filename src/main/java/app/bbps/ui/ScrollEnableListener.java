/*
 * After every scroll, enables the parent's swipeRefresh only when the list sits at its top.
 */
package app.bbps.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollEnableListener extends RecyclerView.OnScrollListener {

    public final AepsSupportFragment parent;

    public ScrollEnableListener(AepsSupportFragment fragment) {

        this.parent = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Pull-to-refresh is enabled only while the list is at its top
        int topRowVerticalPosition =
                (recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
        // An empty list counts as top (0). A negative top, such as -12, means the first visible
        // row is partly scrolled off, so refresh is disabled.
        if (topRowVerticalPosition >= 0) {
            parent.swipeRefresh.setEnabled(true);
        } else
            parent.swipeRefresh.setEnabled(false);
    }
}
