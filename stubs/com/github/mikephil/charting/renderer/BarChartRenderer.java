package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served by any registry): draws a bar chart's series, each bar a
 * filled rectangle in its series' colour from the zero line to its value, the bar width centred
 * on its x.
 */
public class BarChartRenderer {

    protected final BarChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        this.mChart = chart;
        this.mAnimator = animator;
        this.mViewPortHandler = viewPortHandler;
        mRenderPaint.setStyle(Paint.Style.FILL);
    }

    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        List<BarDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(c, sets.get(i), i);
        }
    }

    protected void drawDataSet(Canvas c, BarDataSet dataSet, int index) {
        float half = mChart.getBarData().getBarWidth() / 2f;
        mRenderPaint.setColor(dataSet.getColor());
        for (BarEntry entry : dataSet.getEntries()) {
            drawBar(c, entry.getX() - half, entry.getX() + half, entry.getY());
        }
    }

    /** Draws one bar between the x values fromX and toX, from the zero line up (or down) to y. */
    protected void drawBar(Canvas c, float fromX, float toX, float y) {
        float[] pts = {fromX, 0f, toX, y * mAnimator.getPhaseY()};
        mChart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
        c.drawRect(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]),
                Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]), mRenderPaint);
    }
}
