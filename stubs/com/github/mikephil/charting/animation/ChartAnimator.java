package com.github.mikephil.charting.animation;

/**
 * Stand-in for MPAndroidChart (not served by any registry): the chart's animation phases. This
 * chart does not animate, so both phases stay at 1 (everything fully drawn).
 */
public class ChartAnimator {

    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
