package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart (not served by any registry): a point, here the anchor of a label
 * (0.5, 0 centres it under its x).
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }

    /** No pool in this stand-in; the point is left to the collector. */
    public static void recycleInstance(MPPointF point) {
    }
}
