package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served by any registry): the series a chart shows. This
 * bar-only stand-in holds bar series. The short names are the library's own members as the app
 * calls them.
 */
public abstract class ChartData {

    private final List<BarDataSet> dataSets;

    protected ChartData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    /** Stands for getDataSets(), as the app calls it. */
    public List<BarDataSet> g() {
        return dataSets;
    }

    public void setDrawValues(boolean enabled) {
        for (BarDataSet set : dataSets) {
            set.setDrawValues(enabled);
        }
    }

    /** Stands for setDrawValues(boolean), as the app calls it. */
    public void s(boolean enabled) {
        setDrawValues(enabled);
    }
}
