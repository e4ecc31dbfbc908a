package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Stand-in for MPAndroidChart (not served by any registry): turns a value into the text of a label;
 * by default one decimal.
 */
public class ValueFormatter {

    public String getAxisLabel(float value, AxisBase axis) {
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}
