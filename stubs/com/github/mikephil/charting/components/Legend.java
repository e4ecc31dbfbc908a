package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by any registry): the chart's legend; this plain chart
 * draws none, it keeps only whether it is on.
 */
public class Legend extends ComponentBase {
}
