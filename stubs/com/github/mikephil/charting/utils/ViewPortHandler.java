package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart (not served by any registry): the chart's content area, the part
 * inside its offsets where the bars stand, and which part of the x axis it shows: the x axis range
 * is scaleX times wider than the shown part, whose left edge lies offsetX of the range (a share
 * from 0 to 1) past the axis minimum. The short names are the library's own members as the app
 * calls them.
 */
public class ViewPortHandler {

    private final RectF content = new RectF();
    private float scaleX = 1f;
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;
    private float offsetX;

    public void setContent(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return content;
    }

    public float contentLeft() {
        return content.left;
    }

    public float contentRight() {
        return content.right;
    }

    public float contentTop() {
        return content.top;
    }

    public float contentBottom() {
        return content.bottom;
    }

    public float contentWidth() {
        return content.width();
    }

    /** Stands for getContentCenter().x. */
    public float i() {
        return content.centerX();
    }

    /** Stands for getContentCenter().y. */
    public float f() {
        return content.centerY();
    }

    /** Stands for getScaleY(); this chart never scales its y axis. */
    public float q() {
        return 1f;
    }

    public boolean isInBoundsX(float x) {
        return x >= content.left - 1f && x <= content.right + 1f;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getOffsetX() {
        return offsetX;
    }

    /** The shown part is then at most the range divided by this (1 shows all of it). */
    public void setMinimumScaleX(float min) {
        minScaleX = Math.max(1f, min);
        setScaleX(scaleX);
    }

    /** The shown part is then at least the range divided by this. */
    public void setMaximumScaleX(float max) {
        maxScaleX = Math.max(1f, max);
        setScaleX(scaleX);
    }

    /**
     * Scales the x axis by the factor, within the scale limits, keeping the axis point under
     * pixel x where it is.
     */
    public void zoomX(float factor, float x) {
        float share = content.width() > 0f ? (x - content.left) / content.width() : 0f;
        float pointAtX = offsetX + share / scaleX;
        setScaleX(scaleX * factor);
        moveToX(pointAtX - share / scaleX);
    }

    /** Puts the left edge of the shown part at this share of the x axis range, within the axis. */
    public void moveToX(float share) {
        offsetX = Math.max(0f, Math.min(share, 1f - 1f / scaleX));
    }

    private void setScaleX(float scale) {
        scaleX = Math.max(minScaleX, Math.min(scale, maxScaleX));
        moveToX(offsetX);
    }
}
