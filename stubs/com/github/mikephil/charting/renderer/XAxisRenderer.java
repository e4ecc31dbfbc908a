package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart (not served by any registry): draws the x axis labels, spread evenly
 * over the axis range by its label count, under (or over) the content area.
 */
public class XAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mXAxis = xAxis;
        this.mTrans = trans;
    }

    /** Sets the axis' label positions between min and max. */
    protected void computeAxis(float min, float max) {
        int count = Math.max(1, mXAxis.getLabelCount());
        // The labels are spread evenly from min to max, ignoring granularity, unlike
        // MPAndroidChart, which rounds the step to a readable interval that respects the axis
        // granularity.
        float step = count > 1 ? (max - min) / (count - 1) : 0f;
        mXAxis.mEntryCount = count;
        mXAxis.mEntries = new float[count];
        mXAxis.mCenteredEntries = new float[count];
        for (int i = 0; i < count; i++) {
            mXAxis.mEntries[i] = min + i * step;
            mXAxis.mCenteredEntries[i] = mXAxis.mEntries[i] + step / 2f;
        }
    }

    public void computeAxisRange(float min, float max) {
        computeAxis(min, max);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        // This stub always draws the labels below the content area, whatever the axis position,
        // unlike the library, which honours TOP, BOTTOM and the inside placements.
        drawLabels(c, mViewPortHandler.contentBottom() + mXAxis.getYOffset(), MPPointF.getInstance(0.5f, 0f));
    }

    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float[] positions = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) {
            positions[i] = mXAxis.isCenterAxisLabelsEnabled() ? mXAxis.mCenteredEntries[i / 2] : mXAxis.mEntries[i / 2];
        }
        mTrans.pointValuesToPixel(positions);
        for (int i = 0; i < positions.length; i += 2) {
            if (mViewPortHandler.isInBoundsX(positions[i])) {
                String label = mXAxis.getValueFormatter().getAxisLabel(mXAxis.mEntries[i / 2], mXAxis);
                drawLabel(c, label, positions[i], pos, anchor, 0f);
            }
        }
    }

    /** Draws the text with its anchor point at x, y: (0.5, 0) puts it centred below y. */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        float width = mAxisLabelPaint.measureText(formattedLabel);
        float height = mAxisLabelPaint.getTextSize();
        mXAxis.mLabelRotatedHeight = height;
        c.drawText(formattedLabel, x - width * anchor.x, y + height * (1f - anchor.y), mAxisLabelPaint);
    }

    public RectF getGridClippingRect() {
        return new RectF(mViewPortHandler.getContentRect());
    }
}
