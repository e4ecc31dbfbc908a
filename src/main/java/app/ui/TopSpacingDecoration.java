/*
 * Adds a top offset to the item at adapter position 0 only, leaving other items' offsets as passed
 * in.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class TopSpacingDecoration extends RecyclerView.ItemDecoration {

  private int topSpacing;

  public TopSpacingDecoration(int aTopSpacing) {
    topSpacing = aTopSpacing;
  }

  /**
   * A view being removed reports NO_POSITION, so it gets no spacing even if it was first.
   */
  @Override
  public void getItemOffsets(
      @NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
      @NonNull RecyclerView.State state) {

    // Only the first item gets the top spacing.
    if (parent.getChildAdapterPosition(view) == 0) {
      outRect.top = topSpacing;
    }
  }
}
