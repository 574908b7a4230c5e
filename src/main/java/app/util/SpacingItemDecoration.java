/*
 * Pads every RecyclerView item on all four sides. Adjacent items add their gaps together, so a
 * verticalSpacing of 8 gives 16 between two items but only 8 at the list's top and bottom edges.
 */
package app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int verticalSpacing;
    public int horizontalSpacing;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * Offsets are in pixels, exactly as passed to the constructor; nothing converts them from dp.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = horizontalSpacing;
        outRect.right = horizontalSpacing;

        outRect.bottom = verticalSpacing;
        outRect.top = verticalSpacing;

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = verticalSpacing;
        }
    }
}
