package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by any registry): the chart's legend. It shows the
 * entries the app gives it (none are derived from the data), in a row from the top left corner
 * above the bars; the placement members keep what they are told. The short names are the
 * library's own members as the app calls them.
 */
public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE
    }

    public enum LegendVerticalAlignment {
        TOP
    }

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    private LegendEntry[] entries = new LegendEntry[0];
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.TOP;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendDirection direction = LegendDirection.LEFT_TO_RIGHT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    private final float formSize = 8f;
    private final float formToTextSpace = 5f;
    private float xEntrySpace = 6f;

    /** Stands for setCustom(LegendEntry[]): the entries the legend shows. */
    public void I(LegendEntry[] entries) {
        this.entries = entries;
    }

    public LegendEntry[] getEntries() {
        return entries;
    }

    /** Stands for setDirection(LegendDirection). */
    public void J(LegendDirection direction) {
        this.direction = direction;
    }

    /** Stands for setDrawInside(boolean): false keeps the bars below the legend. */
    public void K(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }

    /** Stands for setHorizontalAlignment(LegendHorizontalAlignment). */
    public void M(LegendHorizontalAlignment alignment) {
        this.horizontalAlignment = alignment;
    }

    /** Stands for setOrientation(LegendOrientation). */
    public void N(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    /** Stands for setVerticalAlignment(LegendVerticalAlignment). */
    public void O(LegendVerticalAlignment alignment) {
        this.verticalAlignment = alignment;
    }

    /** Stands for setXEntrySpace(float): the space between two entries, in dp. */
    public void P(float space) {
        this.xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getFormSize() {
        return formSize;
    }

    public float getFormToTextSpace() {
        return formToTextSpace;
    }
}
