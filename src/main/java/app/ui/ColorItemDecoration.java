/*
 * A RecyclerView decoration that paints a solid color behind the list items. It covers each
 * child's decorated bounds, which include offsets added by decorations. The color is fixed at
 * construction, and one Paint is reused for every draw.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ColorItemDecoration extends RecyclerView.ItemDecoration {

  private final int color;

  private Paint paint;

  public ColorItemDecoration(@ColorInt int aColor) {
    color = aColor;
    initPaint();
  }

  private void initPaint() {
    // Always null when reached from the constructor, so one Paint is created.
    if (paint == null) {
      paint = new Paint();
    }
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
  }

  // Fills the decorated bounds of every child with the configured color.
  @Override
  public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    RecyclerView.LayoutManager manager = parent.getLayoutManager();
    // Without a layout manager there are no decorated bounds to read, so nothing is drawn.
    if (manager == null) {
      return;
    }
    for (int index = 0; index < parent.getChildCount(); index++) {
      View child = parent.getChildAt(index);
      c.drawRect(
          manager.getDecoratedLeft(child),
          manager.getDecoratedTop(child),
          manager.getDecoratedRight(child),
          manager.getDecoratedBottom(child),
          paint);
    }
  }
}
