package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Stand-in for MPAndroidChart (not served by any registry): turns chart values into pixels of the
 * content area, by the shown part of the x axis and the range of one y axis.
 */
public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private final AxisBase xAxis;
    private final AxisBase yAxis;

    public Transformer(ViewPortHandler viewPortHandler, AxisBase xAxis, AxisBase yAxis) {
        this.viewPortHandler = viewPortHandler;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    /** Replaces each x, y pair of values with its pixel position. */
    public void pointValuesToPixel(float[] pts) {
        float xRange = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        float xSpan = xRange / viewPortHandler.getScaleX();
        float xMin = xAxis.getAxisMinimum() + viewPortHandler.getOffsetX() * xRange;
        float ySpan = yAxis.getAxisMaximum() - yAxis.getAxisMinimum();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = viewPortHandler.contentLeft()
                    + (xSpan == 0f ? 0f : (pts[i] - xMin) / xSpan * viewPortHandler.contentWidth());
            float height = viewPortHandler.contentBottom() - viewPortHandler.contentTop();
            pts[i + 1] = viewPortHandler.contentBottom()
                    - (ySpan == 0f ? 0f : (pts[i + 1] - yAxis.getAxisMinimum()) / ySpan * height);
        }
    }
}
