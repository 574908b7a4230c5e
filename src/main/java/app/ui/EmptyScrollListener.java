/*
 * Scroll listener that passes state changes to the base class. On each scroll it reads the first
 * child only when the RecyclerView has children, so an empty list never reaches getChildAt(0).
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyScrollListener extends RecyclerView.OnScrollListener {

    public EmptyScrollListener(WalletBankAccountSheet fragment) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView.getChildCount() != 0) {
            recyclerView.getChildAt(0).getTop();
        }
    }

}
