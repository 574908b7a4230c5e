/*
 * Turns the owner's refreshLayout on only while the first child's top is at or below the list's
 * top edge, and off once it scrolls above.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollEnableListener3 extends RecyclerView.OnScrollListener {

    public final AepsSupportFragment owner;

    public ScrollEnableListener3(AepsSupportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // An empty list counts as being at the top, because 0 passes the >= 0 test. A first child
        // whose top is -12 disables refreshing.
        int topRowVerticalPosition =
                (recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
        owner.refreshLayout.setEnabled(topRowVerticalPosition >= 0);
    }
}
