package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart (not served by any registry): draws a y axis' labels, spread evenly
 * over its range by its label count, left of the content area.
 */
public class YAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final YAxis mYAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mYAxis = yAxis;
        this.mTrans = trans;
    }

    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // The labels are spread evenly from the axis minimum to its maximum and always sit left of
        // the content, unlike the library, which rounds the step and follows the axis side.
        int count = Math.max(2, mYAxis.getLabelCount());
        float min = mYAxis.getAxisMinimum();
        float step = (mYAxis.getAxisMaximum() - min) / (count - 1);
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            pts[i * 2 + 1] = min + i * step;
        }
        mTrans.pointValuesToPixel(pts);
        for (int i = 0; i < count; i++) {
            c.drawText(mYAxis.getValueFormatter().getAxisLabel(min + i * step, mYAxis),
                    mViewPortHandler.contentLeft() - 4f, pts[i * 2 + 1], mAxisLabelPaint);
        }
    }
}
