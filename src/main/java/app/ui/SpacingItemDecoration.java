/*
 * Gives every list item the same fixed offsets on the four sides, in pixels.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final Rect offsets;

    /**
     * Uses one value for all sides. Neighbouring items' offsets add, so 8 gives 16 between two
     * items in a vertical list.
     */
    public SpacingItemDecoration(int aDimension) {
        this(aDimension, aDimension, aDimension, aDimension);
    }

    public SpacingItemDecoration(int aLeftDimension, int aTopDimension, int aRightDimension, int aBottomDimension) {
        offsets = new Rect(aLeftDimension, aTopDimension, aRightDimension, aBottomDimension);
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state
    ) {
        outRect.set(offsets);
    }
}
