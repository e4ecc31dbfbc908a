/*
 * Draws the last half hour of current readings as a bar chart with MPAndroidChart. The constructor
 * styles the chart once. Each updateData call then computes a window running from 30 minutes
 * before the current minute to the end of that minute, sets the x-axis bounds and labels for it,
 * and turns each reading into a bar at its minute offset from the window start. The left-axis unit
 * (mA, A, kA or MA) is chosen from the axis maximum and given both to a unit-label renderer and to
 * a shared formatter that scales the tick values.
 */
package app.navigation.args;

import android.content.res.Resources;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import app.energy.AmperageStats;

import app.ids.StringIds;
import app.ids.StringResourceIds;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import com.gallarex.btbattery.ui.peldevik_details.peldevik_stats.LabeledXAxisRenderer;

import com.google.common.collect.Range;
import com.google.common.collect.Lists;

import graphs.TimeUtils;
import graphs.YAxisUnitRenderer;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import com.google.common.base.Optional;

public final class BarChartController {

    @NotNull
    private final BarChart chart;
    @NotNull
    private final Resources resources;
    /**
     * Both colors are resolved once from the chart's context and reused by configureChart and
     * buildChartData on every refresh.
     */
    private final int axisTextColor;
    private final int accentColor;
    /**
     * False until the first updateData, which runs configureChart before the range and data are
     * set.
     */
    private boolean initialized;

    /**
     * Caches the chart's Resources for the unit labels and applies the full setup at once, so the
     * chart is styled before any data arrives.
     */
    public BarChartController(@NotNull BarChart chart) {
        this.chart = chart;
        this.resources = this.chart.getResources();
        this.axisTextColor = ContextCompat.getColor(this.chart.getContext(), StringIds.chartAxis);
        this.accentColor = ContextCompat.getColor(this.chart.getContext(), StringIds.chartBar);
        this.configureChart();
    }

    /**
     * Turns off the description, right axis, legend, vertical zoom and tap or drag highlighting,
     * then installs a new unit-aware renderer and value formatter on the left axis. Each call
     * builds new renderer and formatter objects that replace the previous ones, so repeated calls
     * do not stack. The left axis starts at zero with a step of one. The unit chosen from its
     * current maximum goes to the renderer as a label string and to the formatter as a scale.
     */
    private void configureChart() {
        this.chart.getDescription().setEnabled(false);
        this.chart.getAxisRight().setEnabled(false);
        this.chart.getLegend().setEnabled(false);

        this.chart.setScaleYEnabled(false);
        this.chart.setHighlightPerTapEnabled(false);
        this.chart.setHighlightPerDragEnabled(false);

        this.chart.setExtraOffsets(2F, 0F, 0F, 0F);

        YAxisUnitRenderer yAxisRenderer = new YAxisUnitRenderer(this.chart.getViewPortHandler(),this.chart.getAxisLeft(), this.chart.getTransformer(YAxis.AxisDependency.LEFT));
        this.chart.setRendererLeftYAxis(yAxisRenderer);


        XAxis xAxis = this.chart.getXAxis();
        xAxis.setTextColor(this.axisTextColor);
        xAxis.setGranularity(1F);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        ChartAxisValueFormatter formatter = new ChartAxisValueFormatter(this.chart.getResources());
        YAxis axisLeft = this.chart.getAxisLeft();
        axisLeft.setTextColor(this.axisTextColor);
        axisLeft.setGranularity(1F);
        axisLeft.setAxisMinimum(0F);
        axisLeft.setValueFormatter(formatter);

        // The unit is chosen in configureChart, which runs again after each setData.
        AxisUnit unit = chooseAxisUnit(this.chart.getAxisLeft());
        // Each unit maps to its own string resource. The renderer draws only the label and
        // formatter.setUnit below scales the numbers, so both must receive the same unit.
        switch (unit) {
            case MA:
                yAxisRenderer.setUnitLabel(this.resources.getString(StringResourceIds.unitMegaAmp));
                break;
            case kA:
                yAxisRenderer.setUnitLabel(this.resources.getString(StringResourceIds.unitKiloAmp));
                break;
            case A:
                yAxisRenderer.setUnitLabel(this.resources.getString(StringResourceIds.unitAmp));
                break;
            case mA:
                yAxisRenderer.setUnitLabel(this.resources.getString(StringResourceIds.unitMilliAmp));
                break;
        }

        formatter.setUnit(unit);
    }

    /**
     * Returns absent for an empty list, which updateData passes to setData as null, leaving the
     * chart without data. Otherwise each reading becomes a bar whose x is the whole minutes from
     * the window start and whose y is its amperage. With the window starting at 13:35 and a
     * reading at 13:52:40, until() truncates to 17, so the bar sits at x = 17. A reading before
     * the start gets a negative x.
     */
    @NotNull
    private Optional buildChartData(@NotNull List<AmperageStats> data, @NotNull Range period) {
        if (data.isEmpty()) return Optional.absent();

        ZonedDateTime start = ZonedDateTime.ofInstant((Instant) period.lowerEndpoint(), ZoneId.systemDefault());
        List<BarEntry> entries = Lists.newArrayListWithCapacity(data.size());

        for (AmperageStats item : data) {
            ZonedDateTime barTime = ZonedDateTime.ofInstant(
                    Instant.ofEpochMilli(item.getTimestamp()), start.getZone()
            );
            long minutesOffset = start.until(barTime, ChronoUnit.MINUTES);
            entries.add(new BarEntry(minutesOffset, item.getAmperage()));
        }

        // No label is given, and the legend is turned off in configureChart. Values and
        // highlighting are disabled at both the data set level and the data level.
        BarDataSet dataSet = new BarDataSet(entries, null);
        dataSet.setHighlightEnabled(false);
        dataSet.setDrawValues(false);
        dataSet.setColor(this.accentColor);

        BarData chartData = new BarData(dataSet);
        chartData.setDrawValues(false);
        return Optional.of(chartData);
    }

    /**
     * Builds the closed window the chart shows: the current minute plus the 30 minutes before it,
     * in the system time zone. At 14:05:42, now is cut to 14:05:00, start becomes 13:35:00 and end
     * becomes 14:05:59, the last second of the current minute.
     */
    private Range currentTimeRange() {
      LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
      LocalDateTime start = now.minusMinutes(30L);
      LocalDateTime end = now.plusMinutes(1L).minusSeconds(1L);
      ZoneId zone = ZoneId.systemDefault();

        return Range.closed(
                start.atZone(zone).toInstant(),
                end.atZone(zone).toInstant()
        );

    }

    /**
     * Below a maximum of 1000 the unit is always mA. Above that, each magnitude band offers two
     * neighbouring units, and the larger one is taken only when the maximum divided by the label
     * count reaches the band's threshold. With a maximum of 4000 and 5 labels the ratio is 800, so
     * mA stays. With 6000 and 5 labels it is 1200, so A is chosen. The label count is clamped to
     * at least 1, so the division never uses zero.
     */
    @NotNull
    private AxisUnit chooseAxisUnit(@NotNull YAxis axis) {
        if (axis.getAxisMaximum() < 1000F) return AxisUnit.mA;

        int digits = Math.max(1, axis.getLabelCount());
        float ratio = axis.getAxisMaximum() / (float) digits;

        if (axis.getAxisMaximum() < 1000000F) {
            if (ratio < 1000F) return AxisUnit.mA;
            return AxisUnit.A;
        } else if (axis.getAxisMaximum() < 1000000000F) {
            if (ratio < 1000000F) return AxisUnit.A;
            return AxisUnit.kA;
        } else {
            if (ratio < 1000000000F) return AxisUnit.kA;
            return AxisUnit.MA;
        }
    }

    /**
     * Sets the x-axis to span the window in minutes from its start. Both ends are cut to whole
     * minutes, so 13:35:00 to 14:05:59 gives rangeMinutes 30. The axis then runs from minus the
     * left spacing to 30 plus the right spacing, so the bars at 0 and 30 keep their padding. The
     * axis and the LabeledXAxisRenderer each get a formatter built from the window start's epoch
     * milliseconds and the minute unit, matching the offsets computed in buildChartData.
     */
    private void configureXAxis(Range period) {
        XAxis xAxis = chart.getXAxis();
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime zonedStart = ZonedDateTime.ofInstant((Instant) period.lowerEndpoint(), zoneId).truncatedTo(ChronoUnit.MINUTES);
        ZonedDateTime zonedEnd = ZonedDateTime.ofInstant((Instant) period.upperEndpoint(), zoneId).truncatedTo(ChronoUnit.MINUTES);
        float rangeMinutes = zonedStart.until(zonedEnd, ChronoUnit.MINUTES);
        float xAxisMax = xAxis.getSpaceMax() + rangeMinutes;
        xAxis.setAxisMaximum(xAxisMax);
        float xAxisMin = 0F - xAxis.getSpaceMin();
        xAxis.setAxisMinimum(xAxisMin);
        xAxis.setValueFormatter(TimeUtils.offsetFormatter(((Instant) period.lowerEndpoint()).toEpochMilli(), ChronoUnit.MINUTES));

        LabeledXAxisRenderer xAxisRenderer = new LabeledXAxisRenderer(
                chart.getViewPortHandler(),
                chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.LEFT),
                TimeUtils.offsetFormatter(((Instant) period.lowerEndpoint()).toEpochMilli(), ChronoUnit.MINUTES),
                null
        );

        chart.setXAxisRenderer(xAxisRenderer);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        this.chart.setVisibleXRange(0F - xAxis.getSpaceMin(), rangeMinutes + xAxis.getSpaceMax());
    }

    /**
     * Refreshes the chart for the current time. The window is computed once and shared by
     * configureXAxis and buildChartData, so the axis bounds and the bar offsets refer to the same
     * start minute. Calling setData first is what makes the axis maximum current for the unit
     * choice, and invalidate then redraws.
     */
    public void updateData(List<AmperageStats> stats) {
        if (!this.initialized) {
            configureChart();
            this.initialized = true;
        }

        Range period = currentTimeRange();
        configureXAxis(period);
        Optional result = buildChartData(stats, period);
        this.chart.setData((BarData) result.orNull());
        configureChart();
        this.chart.invalidate();
    }

    /**
     * Units in ascending size. The formatter divides by 1, 1000, 10^6 or 10^9 for them, so raw
     * values are read as milliamps.
     */
    private enum AxisUnit {mA, A, kA, MA}

    /**
     * Formats left-axis ticks in the unit given to setUnit, which is A until configureChart sets
     * it. The locale is the first one in the resources' configuration, so the decimal separator
     * follows the device settings.
     */
    private static class ChartAxisValueFormatter extends ValueFormatter {
        private final LocaleListCompat localeList;
        @NotNull
        private AxisUnit unit = AxisUnit.A;

        private ChartAxisValueFormatter(Resources resources) {
            this.localeList = ConfigurationCompat.getLocales(resources.getConfiguration());
        }

        /**
         * Divides the raw value by the unit's factor. In A, 2500 prints as 2.5 with one decimal,
         * while in mA it prints as 2500 with none. requireNonNull throws if the list yields no
         * first locale. The default branch cannot be reached with the four enum constants.
         */
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            String formatted;
            switch (this.unit) {
                case MA: {
                    Locale locale = this.localeList.get(0);
                    Objects.requireNonNull(locale);
                    formatted = String.format(locale, "%.1f", value / 1000000000F);
                    break;
                }
                case kA: {
                    Locale locale = this.localeList.get(0);
                    Objects.requireNonNull(locale);
                    formatted = String.format(locale, "%.1f", value / 1000000F);
                    break;
                }
                case A: {
                    Locale locale = this.localeList.get(0);
                    Objects.requireNonNull(locale);
                    formatted = String.format(locale, "%.1f", value / 1000F);
                    break;
                }
                case mA: {
                    Locale locale = this.localeList.get(0);
                    Objects.requireNonNull(locale);
                    formatted = String.format(locale, "%.0f", value);
                    break;
                }
                default:
                    throw new IncompatibleClassChangeError();
            }

            return formatted;
        }

        public void setUnit(@NotNull AxisUnit value) {
            this.unit = value;
        }
    }
}
