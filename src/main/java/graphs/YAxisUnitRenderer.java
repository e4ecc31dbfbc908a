/*
 * Extends the chart library's y axis renderer so that, after the usual tick labels, a unit caption
 * is drawn at the top-left of the content area.
 */
package graphs;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a y axis' labels and, over them, the unit its values are given in (e.g. "A").
 */
public class YAxisUnitRenderer extends YAxisRenderer {

    /**
     * Null until setUnitLabel is called; while it is null, only the plain labels are drawn.
     */
    private String unitLabel;

    public YAxisUnitRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        super.renderAxisLabels(c);
        // A disabled axis gets no caption, so the unit never shows without its labels.
        if (unitLabel != null && mYAxis.isEnabled()) {
            // Left alignment makes the text begin at contentLeft rather than centre on it.
            mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
            // The baseline sits one text size below contentTop, so the caption's top lands at
            // about the content edge.
            c.drawText(unitLabel, mViewPortHandler.contentLeft(),
                    mViewPortHandler.contentTop() + mAxisLabelPaint.getTextSize(), mAxisLabelPaint);
        }
    }
}
