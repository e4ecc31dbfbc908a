package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by any registry): the horizontal axis and where its
 * labels stand.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;

    /** Height of a label, in pixels, as the renderer last measured it. */
    public float mLabelRotatedHeight;

    public float getLabelRotationAngle() {
        return 0f;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
