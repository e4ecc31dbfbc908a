package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by any registry): a vertical axis, left or right of the
 * chart.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency dependency;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }
}
