package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (not served by any registry): one bar, its place on the x axis and its
 * height.
 */
public class BarEntry {

    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
