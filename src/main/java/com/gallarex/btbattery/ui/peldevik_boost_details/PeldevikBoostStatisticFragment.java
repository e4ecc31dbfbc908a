/*
 * Displays energy statistics for one device as a bar chart, with a spinner that picks hourly or
 * daily buckets. onCreate builds a StatisticsPresenter from application services and the device id
 * in the fragment arguments. onViewCreated configures the chart once, wires the spinner to the
 * presenter and only then attaches the view, so render always finds the axis renderer and value
 * formatter in place. Each render turns ViewState items into bar entries indexed by whole time
 * units since the truncated start, then picks an energy unit from the left axis and pushes it into
 * both the renderer and the formatter.
 */
package com.gallarex.btbattery.ui.peldevik_boost_details;

import app.databinding.ChartBinding;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import base.BaseFragment;

import res.Colors;
import res.Ids;
import res.Menus;
import res.Strings;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.ui.peldevik_details.peldevik_stats.LabeledXAxisRenderer;

import com.google.common.collect.Lists;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import java.util.List;

import graph.ChartConfig;
import graph.TimeUtils;
import graphs.YAxisUnitRenderer;

import model.StatisticItem;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import statistics.StatisticsActions;
import statistics.StatisticsPresenter;
import statistics.StatisticsView;
import statistics.ViewState;

import profile.ProfileRepositoryProvider;

import widget.RangeSpinnerAdapter;
import stats.StatisticsBarRenderer;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.google.common.base.Optional;

/**
 * Shows bar-chart statistics for one Peldevik device. The presenter supplies the data and calls
 * render, and the chart axes are rebuilt on every render.
 */
public final class PeldevikBoostStatisticFragment extends BaseFragment implements StatisticsView {
    /**
     * Used when the time discrete is 0. Hours are the x unit, and the initial visible range is 24
     * * 6 = 144 hours.
     */
    private static final ChartConfig HOURLY_AXIS_CONFIG = ChartConfig.builder()
            .timeUnit(ChronoUnit.HOURS)
            .minVisibleRange(4)
            .maxVisibleRange(6)
            .initialVisibleRange(24 * 6)
            .build();

    /**
     * Used when the time discrete is 1. Days are the x unit, and the initial visible range is 31
     * days.
     */
    private static final ChartConfig DAILY_AXIS_CONFIG = ChartConfig.builder()
            .timeUnit(ChronoUnit.DAYS)
            .minVisibleRange(4)
            .maxVisibleRange(6)
            .initialVisibleRange(31)
            .build();
    private ChartBinding binding;

    /**
     * Created in onCreate, attached in onViewCreated and detached in onDestroyView, so it outlives
     * the view across view recreation.
     */
    private StatisticsActions presenter;

    private RangeSpinnerAdapter rangeAdapter;
    /**
     * Created in setupChart and installed on the left axis. renderChart updates its unit in place,
     * so the axis always formats with the unit of the latest render.
     */
    private UnitValueFormatter valueFormatter;
    /**
     * Kept so renderChart can swap the unit label without installing a new renderer.
     */
    private YAxisUnitRenderer leftAxisRenderer;

    /**
     * Chosen per render by selectUnit from the left axis maximum, which is in Wh.
     */
    private enum EnergyUnit {
        Wh, kWh, MWh
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu, and the refresh button
        // would not appear.
        setHasOptionsMenu(true);

        // requireArguments throws if the fragment was created without arguments. The device id for
        // the presenter comes only from this bundle.
        final var deviceRepositoryProvider = ProfileRepositoryProvider.fromBundle(requireArguments());
        final var mainApplication = MainApplication.from(requireContext());
        presenter = new StatisticsPresenter(
                mainApplication.getNotificationRegistry(),
                mainApplication.getLicenseStore(),
                mainApplication.getAccountRepository(),
                deviceRepositoryProvider.getPeldevikId()
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(Menus.fragment_statistics, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ChartBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before attachView below, because render and renderChart use leftAxisRenderer
        // and valueFormatter, which only setupChart creates.
        setupChart();

        rangeAdapter = new RangeSpinnerAdapter(getResources());
        binding.spinner.setAdapter(rangeAdapter);
        binding.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps list positions to time discretes. render maps back with
                // getPosition, so a selection made from state passes the same value on.
                var timeDiscrete = rangeAdapter.getTimeDiscrete(position);
                presenter.setTimeDiscrete(timeDiscrete);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Last step, so every widget and listener is ready before the presenter can call render.
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        releaseNavigation();
        // Pairs with attachView in onViewCreated, so the presenter is bound only while a view
        // exists.
        presenter.detachView(this);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == Ids.stats_btn_refresh) {
            presenter.refresh();
            // Returning true consumes the click, so the superclass is not consulted for the
            // refresh button.
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void render(ViewState state) {
        requireActivity().setTitle(getString(Strings.peldevik_statistics_title, state.getDeviceName()));

        // An empty item list hides the spinner and chart and shows only the insufficient-data
        // label.
        if (state.getStatisticItems().isEmpty()) {
            binding.spinner.setVisibility(View.GONE);
            binding.chart.setVisibility(View.GONE);

            binding.labelText.setVisibility(View.VISIBLE);
            binding.labelText.setText(getString(Strings.stats_insufficient_data));
        } else {
            binding.spinner.setSelection(rangeAdapter.getPosition(state.getTimeDiscrete()));
            binding.spinner.setVisibility(View.VISIBLE);
            binding.chart.setVisibility(View.VISIBLE);
            binding.labelText.setVisibility(View.GONE);

            // Throws for any discrete other than 0 or 1 before the chart is touched.
            var range = getTimeRangeConfig(state.getTimeDiscrete());
            // Items are non-empty in this branch, so buildDataSet returns a present value and
            // orNull does not yield null here.
            binding.chart.setData((BarData) buildDataSet(range, state).orNull());

            renderChart(range, state.getTimestampStart(), state.getTimestampEnd(), state.getTimeDiscrete());
        }
    }

    private ChartConfig getTimeRangeConfig(int stage) {
        ChartConfig config;
        // Only 0 (hourly) and 1 (daily) are supported. Any other stage throws instead of falling
        // back to a default.
        switch (stage) {
            case 0:
                config = HOURLY_AXIS_CONFIG;
                break;
            case 1:
                config = DAILY_AXIS_CONFIG;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + stage);
        }
        return config;
    }

    private void renderChart(ChartConfig axisConfig, long start, long end, int timeDiscrete) {
        final var chart = binding.chart;

        // The unit is chosen from the axis state after setData, so it follows the newly set bars.
        EnergyUnit energyUnit = selectUnit(chart.getAxisLeft());

        // Y axis
        switch (energyUnit) {
            case MWh:
                leftAxisRenderer.setUnitLabel(getString(Strings.peldevik_statistics_y_mwh));
                break;
            case kWh:
                leftAxisRenderer.setUnitLabel(getString(Strings.peldevik_statistics_y_kwh));
                break;
            case Wh:
                leftAxisRenderer.setUnitLabel(getString(Strings.peldevik_statistics_y_wh));
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + energyUnit);
        }
        // The formatter divides raw Wh values by this unit's factor when drawing labels.
        valueFormatter.setUnit(energyUnit);

        // X axis
        var xAxis = chart.getXAxis();
        var zone = ZoneId.systemDefault();
        // Both ends are truncated to the config's unit, so the span counts whole buckets. For
        // example, start 10:37 and end 16:20 hourly become 10:00 and 16:00, a span of 6.
        var startUnit = ZonedDateTime.ofInstant(Instant.ofEpochMilli(start), zone).truncatedTo(axisConfig.timeUnit);
        var endUnit = ZonedDateTime.ofInstant(Instant.ofEpochMilli(end), zone).truncatedTo(axisConfig.timeUnit);
        xAxis.J(startUnit.until(endUnit, axisConfig.timeUnit) + xAxis.getSpaceMax());
        // Bars start at x = 0, the first truncated unit, so the minimum is placed spaceMin before
        // it.
        xAxis.setAxisMinimum(0f - xAxis.getSpaceMin());
        // Hourly mode uses time-of-day labels plus a labeled renderer given a date formatter, with
        // labels on both sides of the axis. Daily mode uses date labels, the plain renderer and
        // bottom labels only.
        if (timeDiscrete == 0) {
            xAxis.P(TimeUtils.timeOfDayFormatter(start, ChronoUnit.HOURS));

            chart.setXAxisRenderer(new LabeledXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(),
                    chart.getTransformer(YAxis.AxisDependency.LEFT),
                    TimeUtils.dateFormatter(start, ChronoUnit.HOURS), null));
            xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        } else {
            xAxis.P(TimeUtils.dateFormatter(start, ChronoUnit.DAYS));

            chart.setXAxisRenderer(new XAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(),
                    chart.getTransformer(YAxis.AxisDependency.LEFT)));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        }

        // limits
        chart.setVisibleXRangeMaximum(axisConfig.maxVisibleRange);
        chart.setVisibleXRangeMinimum(axisConfig.minVisibleRange);

        // Divides by the config's initialVisibleRange (144 hours or 31 days) to get the starting
        // zoom.
        var zoomX = xAxis.I / axisConfig.initialVisibleRange;
        var viewport = chart.getViewPortHandler();
        chart.S(zoomX, viewport.q(), viewport.i(), viewport.f());

        refreshBarData();
        chart.invalidate();
    }

    private EnergyUnit selectUnit(YAxis axis) {
        // Below 1000 Wh the axis stays in Wh. Above that, the value of one label step decides. For
        // example, a maximum of 5000 with 6 labels gives about 833 per step, so Wh is kept, while
        // 12000 gives 2000 per step and switches to kWh.
        if (axis.getAxisMaximum() < 1000) {
            return EnergyUnit.Wh;
        } else {
            // Clamped to at least 1 so a zero label count cannot divide by zero.
            int labelCount = Math.max(1, axis.getLabelCount());
            float dataRange = axis.getAxisMaximum() / labelCount;
            if (axis.getAxisMaximum() < 1000_000) {
                if (dataRange < 1000) {
                    return EnergyUnit.Wh;
                } else {
                    return EnergyUnit.kWh;
                }
            } else {
                if (dataRange < 1000_000) {
                    return EnergyUnit.kWh;
                } else {
                    return EnergyUnit.MWh;
                }
            }
        }
    }

    private void refreshBarData() {
        // Skipped when the chart holds no bar data, so setData(null) or an empty set does not
        // reach the call below.
        if (binding.chart.getBarData() != null && !binding.chart.getBarData().g().isEmpty()) {
            binding.chart.O(binding.chart.getXAxis().getAxisMaximum());
        }
    }

    private void setupChart() {
        final var labelTextColor = ContextCompat.getColor(requireContext(), Colors.so_white_med);
        final var legendColor = ContextCompat.getColor(requireContext(), Colors.below_average);
        final var axisLineColor = ContextCompat.getColor(requireContext(), Colors.so_white_hi);

        binding.chart.getDescription().g(false);
        // Only the left axis is shown, so the unit label and formatter set up below are the only y
        // labels.
        binding.chart.getAxisRight().setEnabled(false);
        // Y scaling is turned off, so zooming only changes the x range that renderChart limits.
        binding.chart.setScaleYEnabled(false);
        binding.chart.setHighlightPerTapEnabled(false);
        binding.chart.setHighlightPerDragEnabled(false);

        // Installs the custom bar renderer once. Later renders replace only the data and the
        // x-axis renderer.
        binding.chart.setRenderer(new StatisticsBarRenderer(binding.chart, binding.chart.getAnimator(), binding.chart.getViewPortHandler()));

        leftAxisRenderer = new YAxisUnitRenderer(binding.chart.getViewPortHandler(), binding.chart.getAxisLeft(),
                binding.chart.getTransformer(YAxis.AxisDependency.LEFT));
        binding.chart.setRendererLeftYAxis(leftAxisRenderer);

        Legend l = binding.chart.getLegend();
        l.setEnabled(true);
        l.O(Legend.LegendVerticalAlignment.TOP);
        l.M(Legend.LegendHorizontalAlignment.LEFT);
        l.J(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.N(Legend.LegendOrientation.HORIZONTAL);
        l.K(false);
        l.setTextColor(labelTextColor);
        l.k(14.400001f);
        l.P(10f);
        l.setTextSize(14f);
        l.setTypeface(Typeface.SANS_SERIF);
        // A single fixed legend entry, drawn in the same colour buildDataSet uses for the bars.
        l.I(new LegendEntry[]{
                new LegendEntry(getString(Strings.stats_header_title), Legend.LegendForm.SQUARE, Float.NaN, Float.NaN, null, legendColor)
        });

        final var xAxis = binding.chart.getXAxis();
        xAxis.setTextColor(axisLineColor);
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        valueFormatter = new UnitValueFormatter(getResources());
        final var yAxis = binding.chart.getAxisLeft();
        yAxis.setTextColor(axisLineColor);
        yAxis.setGranularity(1);
        // The y axis starts at 0, so selectUnit only has to look at the maximum.
        yAxis.setAxisMinimum(0f);
        yAxis.setValueFormatter(valueFormatter);
    }

    private Optional buildDataSet(ChartConfig axisConfig, ViewState state) {
        final var barColor = ContextCompat.getColor(requireContext(), Colors.below_average);

        var data = state.getStatisticItems();
        if (data.isEmpty())
            return Optional.absent();

        final var start = ZonedDateTime.ofInstant(Instant.ofEpochMilli(state.getTimestampStart()), ZoneId.systemDefault())
                .truncatedTo(axisConfig.timeUnit);
        List<BarEntry> values = Lists.newArrayListWithCapacity(data.size());
        // Each bar's x is the number of whole units between the truncated start and the record's
        // time, in the same zone. For example, start 10:37 truncates to 10:00, and a record at
        // 13:05 lands at x = 3.
        for (StatisticItem record : (List<StatisticItem>) data) {
            var entryDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(record.getTimestamp()), start.getZone());
            long diff = start.until(entryDate, axisConfig.timeUnit);
            values.add(new BarEntry(diff, record.getValue()));
        }

        BarDataSet set = new BarDataSet(values, null);
        set.setDrawValues(false);
        set.setColor(barColor);
        set.c0(new String[]{getString(Strings.stats_header_title)});

        final var barData = new BarData(set);
        barData.s(false);
        return Optional.of(barData);
    }

    private static class UnitValueFormatter extends ValueFormatter {
        /**
         * Defaults to Wh until the first renderChart sets the unit.
         */
        private EnergyUnit unit = EnergyUnit.Wh;
        private final LocaleListCompat locales;

        private UnitValueFormatter(Resources resources) {
            // Only the first locale is used, so decimal separators follow the device's primary
            // locale.
            locales = ConfigurationCompat.getLocales(resources.getConfiguration());
        }

        public void setUnit(EnergyUnit unit) {
            this.unit = unit;
        }

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            switch (unit) {
                case Wh:
                    return String.format(locales.get(0),"%.0f", value);
                case kWh:
                    // Values stay in Wh and are scaled only for display. For example, 2500 gives
                    // 2.5 in kWh, and MWh divides by 1,000,000.
                    return String.format(locales.get(0),"%.1f", value / 1000f);
                case MWh:
                    return String.format(locales.get(0),"%.1f", value / 1000_000f);
                default:
                    // Unreachable for the three enum constants handled above.
                    throw new IncompatibleClassChangeError();
            }
        }
    }
}
