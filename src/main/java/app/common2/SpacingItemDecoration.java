/*
 * Gives every RecyclerView item horizontalSpacing pixels on its left and right and verticalSpacing
 * on its top and bottom. Neighbouring items therefore end up twice the spacing apart, while the
 * outer edges get a single spacing.
 */
package app.common2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int horizontalSpacing;
    public int verticalSpacing;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
        outRect.right = outRect.left = horizontalSpacing;
        outRect.top = outRect.bottom = verticalSpacing;
        if (parent.getChildAdapterPosition(itemView) == 0) {
            outRect.top = verticalSpacing;
        }
    }
}
