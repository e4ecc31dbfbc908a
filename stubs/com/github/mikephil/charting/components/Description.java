package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by any registry): the chart's description; this plain
 * chart draws none, it keeps only whether it is on.
 */
public class Description extends ComponentBase {
}
