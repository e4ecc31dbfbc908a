package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's bar chart (the library is not served by any registry): a plain view
 * that keeps its data and axes and draws each bar as a filled rectangle in its data set's colour,
 * scaled to the axes' ranges, with the x axis labels under the bars; no legend or description is drawn. No touch, zoom or animation.
 */
public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] extraOffsets = new float[4];
    private boolean touchEnabled = true;
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer leftTransformer = new Transformer(viewPortHandler, xAxis, axisLeft);
    private final Transformer rightTransformer = new Transformer(viewPortHandler, xAxis, axisRight);
    private XAxisRenderer xAxisRenderer;
    private YAxisRenderer leftAxisRenderer;
    private BarData data;
    private boolean scaleYEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean highlightPerDragEnabled = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return scaleYEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return highlightPerDragEnabled;
    }

    /** Extra space around the drawing area, in dp: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /**
     * Keeps the data (null clears the chart) and fits the axes that the app has not fixed to it.
     */
    public void setData(BarData data) {
        this.data = data;
        if (data != null) {
            float half = data.getBarWidth() / 2f;
            xAxis.calculate(data.getXMin() - half, data.getXMax() + half);
            axisLeft.calculate(data.getYMin(), data.getYMax());
            axisRight.calculate(data.getYMin(), data.getYMax());
        }
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? leftTransformer : rightTransformer;
    }

    /** The renderer then draws the x axis labels in place of this chart's own. */
    public void setXAxisRenderer(XAxisRenderer renderer) {
        xAxisRenderer = renderer;
    }

    public void setRendererLeftYAxis(YAxisRenderer renderer) {
        leftAxisRenderer = renderer;
    }

    /** Shows the x axis from minXRange to maxXRange. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        xAxis.setAxisMinimum(minXRange);
        xAxis.setAxisMaximum(maxXRange);
        invalidate();
    }

    /** Kept only: this stand-in reacts to no touch. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** Shows at most this span of the x axis, from its start. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        if (maxXRange > 0f && xAxis.getAxisMaximum() - xAxis.getAxisMinimum() > maxXRange) {
            xAxis.setAxisMaximum(xAxis.getAxisMinimum() + maxXRange);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float labelSpace = xAxis.isEnabled() ? xAxis.getTextSize() * density * 1.5f : 0f;
        float left = getPaddingLeft() + extraOffsets[0] * density;
        float top = getPaddingTop() + extraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density - labelSpace;
        if (data == null || right <= left || bottom <= top) {
            return;
        }
        float xMin = xAxis.getAxisMinimum();
        float xSpan = xAxis.getAxisMaximum() - xMin;
        float yMin = axisLeft.getAxisMinimum();
        float ySpan = axisLeft.getAxisMaximum() - yMin;
        if (xSpan <= 0f || ySpan <= 0f) {
            return;
        }
        viewPortHandler.setContent(left, top, right, bottom);
        float scaleX = (right - left) / xSpan;
        float scaleY = (bottom - top) / ySpan;
        float half = data.getBarWidth() / 2f;
        float zeroY = bottom - (Math.max(0f, yMin) - yMin) * scaleY;
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry entry : set.getEntries()) {
                float barLeft = left + (entry.getX() - half - xMin) * scaleX;
                float barRight = left + (entry.getX() + half - xMin) * scaleX;
                float valueY = bottom - (entry.getY() - yMin) * scaleY;
                canvas.drawRect(barLeft, Math.min(valueY, zeroY), barRight, Math.max(valueY, zeroY), paint);
            }
        }
        if (leftAxisRenderer != null) {
            leftAxisRenderer.renderAxisLabels(canvas);
        }
        if (xAxisRenderer != null) {
            xAxisRenderer.computeAxisRange(xMin, xMin + xSpan);
            xAxisRenderer.renderAxisLabels(canvas);
        } else if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(xAxis.getGranularity(), xSpan / Math.max(1, xAxis.getLabelCount()));
            for (float x = (float) Math.ceil(xMin / step) * step; x <= xMin + xSpan; x += step) {
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(x, xAxis),
                        left + (x - xMin) * scaleX, bottom + labelSpace, paint);
            }
        }
    }
}
