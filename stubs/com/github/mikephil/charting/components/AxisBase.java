package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for MPAndroidChart (not served by any registry): an axis keeps its range, either set by
 * the app or taken from the chart's data, its step, its label count and the formatter of its labels.
 */
public abstract class AxisBase extends ComponentBase {

    private float axisMinimum;
    private float axisMaximum;
    private boolean customMinimum;
    private boolean customMaximum;
    private float granularity = 1f;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private final float spaceMin = 0f;
    private final float spaceMax = 0f;
    private ValueFormatter valueFormatter = new ValueFormatter();
    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private DashPathEffect gridDashPathEffect;
    private boolean drawLabels = true;
    private boolean centerAxisLabels;

    /** The label positions, in chart values, that the axis renderer last computed. */
    public float[] mEntries = new float[0];
    public float[] mCenteredEntries = new float[0];
    public int mEntryCount;

    /** Stands for mAxisRange: the span from the axis minimum to its maximum. */
    public float I;

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
        I = Math.abs(axisMaximum - axisMinimum);
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
        I = Math.abs(axisMaximum - axisMinimum);
    }

    /** Stands for setAxisMaximum(float), as the app calls it. */
    public void J(float max) {
        setAxisMaximum(max);
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /**
     * Takes the data's range for the ends that the app has not set.
     */
    public void calculate(float dataMin, float dataMax) {
        if (!customMinimum) {
            axisMinimum = dataMin - spaceMin;
        }
        if (!customMaximum) {
            axisMaximum = dataMax + spaceMax;
        }
        I = Math.abs(axisMaximum - axisMinimum);
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public float getSpaceMin() {
        return spaceMin;
    }

    public float getSpaceMax() {
        return spaceMax;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter == null ? new ValueFormatter() : formatter;
    }

    /** Stands for setValueFormatter(ValueFormatter), as the app calls it. */
    public void P(ValueFormatter formatter) {
        setValueFormatter(formatter);
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public int getGridColor() {
        return gridColor;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }
}
