package app.image;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.Nullable;

/**
 * Draws a filled circle as a bullet in the leading margin of the text.
 */
public class CircleBulletSpan implements LeadingMarginSpan {
    /**
     * The space between a bullet and the text, measured in pixels.
     */
    private final float indent;
    /**
     * The bullet symbol's radius, measured in pixels.
     */
    private final float dotRadius;
    /**
     * A circle path for a hardware-enabled canvas.
     */
    @Nullable
    private Path circlePath;

    /**
     * Sizes the bullet and its gap relative to {@code textSize}.
     */
    public CircleBulletSpan(float textSize) {
        // For example, textSize 2 gives a 16 px gap and a 6 px radius, so a leading margin of 28
        // px.
        indent = 8 * textSize;
        dotRadius = 3 * textSize;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        // Draws only on the line where this span starts, so wrapped lines keep the margin without
        // a second bullet.
        if (text instanceof Spanned && ((Spanned) text).getSpanStart(this) == start) {
            p.setStyle(Paint.Style.FILL);

            float y;
            if (layout != null) {
                // align with the first line when possible
                y = layout.getLineBaseline(layout.getLineForOffset(start)) - dotRadius * 2;
            } else {
                // manually center the dot
                y = (top + bottom) / 2.0f;
            }

            // dir is negative for right-to-left text, so the dot is then placed left of x.
            final float xDot = x + dir * dotRadius;
            if (c.isHardwareAccelerated()) {
                // The path is built once around the origin and moved with translate. Because
                // dotRadius is final, the cached path never goes out of date.
                if (circlePath == null) {
                    circlePath = new Path();
                    circlePath.addCircle(0.0f, 0.0f, dotRadius, Path.Direction.CW);
                }
                // save and restore confine the translation to this dot, so the canvas is left
                // unchanged for later drawing.
                c.save();
                c.translate(xDot, y);
                c.drawPath(circlePath, p);
                c.restore();
            } else {
                c.drawCircle(xDot, y, dotRadius, p);
            }
        }
    }

    /**
     * The int cast truncates, so a margin of 28.8 becomes 28.
     */
    @Override
    public int getLeadingMargin(boolean first) {
        // The bullet's diameter plus the gap to the text
        return (int) (indent + 2 * dotRadius);
    }
}
