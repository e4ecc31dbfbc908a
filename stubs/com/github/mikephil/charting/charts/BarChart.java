package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's bar chart (the library is not served by any registry): a plain view
 * that keeps its data and axes and draws the bars through its renderer (by default each bar a
 * filled rectangle in its data set's colour), scaled to the shown part of the x axis and the y
 * axis range, with the x axis labels under the bars and the legend's entries above them; no
 * description is drawn. Zoom and moving the view are plain state changes the drawing uses; no
 * touch or animation. The short names are the library's own members as the app calls them.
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
    private final ChartAnimator animator = new ChartAnimator();
    private BarChartRenderer renderer = new BarChartRenderer(this, animator, viewPortHandler);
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

    public BarData getBarData() {
        return data;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    /** The renderer then draws the bars. */
    public void setRenderer(BarChartRenderer renderer) {
        this.renderer = renderer;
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

    /** Shows at most this span of the x axis (of its present range) at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        if (maxXRange > 0f) {
            viewPortHandler.setMinimumScaleX(xAxis.I / maxXRange);
        }
        invalidate();
    }

    /** Shows at least this span of the x axis (of its present range) at once. */
    public void setVisibleXRangeMinimum(float minXRange) {
        if (minXRange > 0f) {
            viewPortHandler.setMaximumScaleX(xAxis.I / minXRange);
        }
        invalidate();
    }

    /**
     * Stands for zoom(scaleX, scaleY, x, y): scales the x axis by scaleX, within the visible range
     * limits, keeping the axis point under pixel x in place; the y axis is never scaled.
     */
    public void S(float scaleX, float scaleY, float x, float y) {
        viewPortHandler.zoomX(scaleX, x);
        invalidate();
    }

    /** Stands for moveViewToX(float): the shown part starts at this x value, as far as the axis goes. */
    public void O(float xValue) {
        viewPortHandler.moveToX(xAxis.I == 0f ? 0f : (xValue - xAxis.getAxisMinimum()) / xAxis.I);
        invalidate();
    }

    public float getLowestVisibleX() {
        return xAxis.getAxisMinimum() + viewPortHandler.getOffsetX() * xAxis.I;
    }

    public float getHighestVisibleX() {
        return getLowestVisibleX() + xAxis.I / viewPortHandler.getScaleX();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float labelSpace = xAxis.isEnabled() ? xAxis.getTextSize() * density * 1.5f : 0f;
        boolean legendAbove = legend.isEnabled() && legend.getEntries().length > 0 && !legend.isDrawInsideEnabled();
        float legendSpace = legendAbove ? (legend.getTextSize() + legend.getYOffset()) * density : 0f;
        float left = getPaddingLeft() + extraOffsets[0] * density;
        float top = getPaddingTop() + extraOffsets[1] * density + legendSpace;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density - labelSpace;
        if (data == null || right <= left || bottom <= top) {
            return;
        }
        float xMin = getLowestVisibleX();
        float xSpan = getHighestVisibleX() - xMin;
        if (xSpan <= 0f || axisLeft.getAxisMaximum() <= axisLeft.getAxisMinimum()) {
            return;
        }
        viewPortHandler.setContent(left, top, right, bottom);
        if (legendAbove) {
            drawLegend(canvas, left, top - legendSpace, density);
        }
        int saved = canvas.save();
        canvas.clipRect(viewPortHandler.getContentRect());
        renderer.drawData(canvas);
        canvas.restoreToCount(saved);
        if (leftAxisRenderer != null) {
            leftAxisRenderer.renderAxisLabels(canvas);
        }
        if (xAxisRenderer != null) {
            xAxisRenderer.computeAxisRange(xMin, xMin + xSpan);
            xAxisRenderer.renderAxisLabels(canvas);
        } else if (xAxis.isEnabled()) {
            float scaleX = (right - left) / xSpan;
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

    /** One row of the legend's entries from the left: a square in the entry's colour, then its label. */
    private void drawLegend(Canvas canvas, float left, float top, float density) {
        paint.setTextSize(legend.getTextSize() * density);
        paint.setTypeface(legend.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        float baseline = top + legend.getYOffset() * density + paint.getTextSize();
        float x = left;
        for (LegendEntry entry : legend.getEntries()) {
            float form = (Float.isNaN(entry.formSize) ? legend.getFormSize() : entry.formSize) * density;
            paint.setColor(entry.formColor);
            canvas.drawRect(x, baseline - form, x + form, baseline, paint);
            x += form + legend.getFormToTextSpace() * density;
            if (entry.label != null) {
                paint.setColor(legend.getTextColor());
                canvas.drawText(entry.label, x, baseline, paint);
                x += paint.measureText(entry.label);
            }
            x += legend.getXEntrySpace() * density;
        }
    }
}
