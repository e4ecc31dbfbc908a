package chart;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import app.voltmeter4.VoltmeterEnergyStats;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ranges.VoltageStatsPeriod;

/**
 * Draws voltage statistics as bars: one bar per unit of the chart's config (an hour or a day)
 * since the start of the period, at the mean voltage, in volts, of the readings in that unit.
 */
public final class ChartHelper {
    private final BarChart chart;

    public ChartHelper(BarChart chart) {
        this.chart = chart;
    }

    /**
     * The chart's fixed look: no description, legend or right axis, labels under the bars and no
     * highlighting.
     */
    public void initialize() {
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawGridLines(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setScaleYEnabled(false);
    }

    /**
     * Sets the axes from the config, then the bars.
     */
    public void showData(List items, VoltageStatsPeriod<Long> period, ChartConfig config, int timeDiscrete) {
        chart.getXAxis().setLabelCount(config.getLabelCount());
        chart.getAxisLeft().setLabelCount(config.getGridLineCount());
        chart.getXAxis().setAxisMinimum(-0.5f);
        chart.getAxisLeft().setAxisMinimum(0f);
        updateData(items, period, config);
    }

    public void update(List items, VoltageStatsPeriod<Long> period, ChartConfig config, int timeDiscrete) {
        showData(items, period, config, timeDiscrete);
    }

    /**
     * Replaces the bars; readings outside the period are left out.
     */
    public void updateData(List items, VoltageStatsPeriod<Long> period, ChartConfig config) {
        ZoneId zone = ZoneId.systemDefault();
        Instant start = Instant.ofEpochMilli(period.getStart());
        Map<Long, double[]> sums = new TreeMap<>();
        for (Object item : items) {
            VoltmeterEnergyStats stats = (VoltmeterEnergyStats) item;
            if (stats.getTimestamp() < period.getStart() || stats.getTimestamp() > period.getEnd()) {
                continue;
            }
            long bucket = config.getUnit().between(start.atZone(zone).truncatedTo(config.getUnit()), Instant.ofEpochMilli(stats.getTimestamp()).atZone(zone));
            double[] sum = sums.computeIfAbsent(bucket, key -> new double[2]);
            sum[0] += stats.getVoltage() / 1000.0;
            sum[1] += 1;
        }
        List<BarEntry> entries = new ArrayList<>();
        for (Map.Entry<Long, double[]> entry : sums.entrySet()) {
            entries.add(new BarEntry(entry.getKey(), (float) (entry.getValue()[0] / entry.getValue()[1])));
        }
        BarData data = new BarData(new BarDataSet(entries, ""));
        data.setDrawValues(false);
        chart.setData(data);
        chart.setVisibleXRangeMaximum(config.getMaxVisibleRange());
    }
}
