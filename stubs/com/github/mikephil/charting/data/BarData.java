package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (not served by any registry): the series a bar chart shows, with the
 * range their bars cover.
 */
public class BarData extends ChartData {

    private final float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public int getEntryCount() {
        int count = 0;
        for (BarDataSet set : getDataSets()) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (BarDataSet set : getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                min = Math.min(min, e.getX());
            }
        }
        return getEntryCount() == 0 ? 0f : min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (BarDataSet set : getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                max = Math.max(max, e.getX());
            }
        }
        return getEntryCount() == 0 ? 0f : max;
    }

    /** The lowest bar end, counting the zero line the bars stand on. */
    public float getYMin() {
        float min = 0f;
        for (BarDataSet set : getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                min = Math.min(min, e.getY());
            }
        }
        return min;
    }

    /** The highest bar end, counting the zero line the bars stand on. */
    public float getYMax() {
        float max = 0f;
        for (BarDataSet set : getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                max = Math.max(max, e.getY());
            }
        }
        return max;
    }
}
