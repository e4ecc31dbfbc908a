/*
 * Displays generated and consumed energy per hour or per day as paired bars, driven by whichever
 * presenter onCreate built from the arguments. The presenter pushes states to render for a device
 * or onViewStateChanged for a group. Both pick a ChartConfig from the time discrete, build BarData
 * whose x values count whole units from the truncated start, and hand off to renderChart, which
 * chooses the energy unit, x range, x axis renderer and zoom. The spinner sends the chosen time
 * discrete back to the presenter. In group mode the presenter state is kept in the saved bundle,
 * the filter icon follows the state, and the filter screen answers through a fragment result.
 */
package com.gallarex.btbattery.ui.peldevik_details.peldevik_stats;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import chart.ChartConfig;
import chart.TimeUtils;
import graphs.YAxisUnitRenderer;

import com.github.mikephil.charting.charts.BarChart;
import com.gallarex.btbattery.MainApplication;

import app.databinding.ChartBinding;

import app.energy.EnergyStats;
import app.energy.GroupEnergyStats;

import com.google.common.collect.Lists;

import app.statistics.GroupStatisticPresenter;
import app.statistics.GroupStatisticPresenterImpl;
import app.statistics.GroupStatisticView;
import app.statistics.GroupStatisticViewState;
import app.statistics.StatisticFilterViewContract;

import res.R;

import stats.RangeSpinnerAdapter;
import stats.StatisticsArgs;
import stats.StatisticsBarRenderer;

import statistics.StatisticsActions;
import statistics.StatisticsPresenter;
import statistics.StatisticsView;
import statistics.ViewState;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import java.util.Arrays;
import java.util.List;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.common.base.Optional;

/**
 * Shows generated and consumed energy as paired bars, either for one device or for a group. onCreate
 * creates at most one presenter, so each branch tests peldeVikPresenter first and falls back to
 * secondaryPresenter. With neither set, nothing is attached and spinner changes do nothing.
 */
public final class PeldeVikStatisticsFragment extends base.BaseFragment implements
    StatisticsView, GroupStatisticView, StatisticFilterViewContract {

    /**
     * Hourly view: bars one hour apart, 4 to 6 visible at once; divisor feeds the x zoom computed
     * in renderChart.
     */
    private static final ChartConfig hourlyRange = ChartConfig.builder()
        .unit(ChronoUnit.HOURS)
        .minVisible(4L)
        .maxVisible(6L)
        .divisor(24L * 6L)
        .build();

    /**
     * Daily view: bars one day apart, 4 to 6 visible at once; divisor feeds the same zoom.
     */
    private static final ChartConfig dailyRange = ChartConfig.builder()
        .unit(ChronoUnit.DAYS)
        .minVisible(4L)
        .maxVisible(6L)
        .divisor(31L)
        .build();

    private ChartBinding binding;

    /**
     * Maps spinner positions to time discrete values and back; set in onViewCreated before the
     * presenter is attached.
     */
    @Nullable
    private RangeSpinnerAdapter unitAdapter;

    /**
     * Formats left axis values; renderChart switches its unit on every chart render.
     */
    private PowerAxisFormatter axisFormatter;

    @Nullable
    private YAxisUnitRenderer leftYAxisRenderer;

    /**
     * Set in device mode only.
     */
    @Nullable
    private StatisticsActions peldeVikPresenter;

    /**
     * Set in group mode only; also handles saved state and the filter selection.
     */
    @Nullable
    private GroupStatisticPresenter secondaryPresenter;

    private final String presenterStateKey = "presenter_state";

    /**
     * Filter menu item, looked up only in group mode and cleared when the options menu is
     * destroyed.
     */
    @Nullable
    private MenuItem menuItem;

    /**
     * Last group state, kept so updateMenuIcon can still set the icon when the menu is created
     * after the state arrives; cleared in onDestroyView.
     */
    @Nullable
    private GroupStatisticViewState statistics;

    public PeldeVikStatisticsFragment() {
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This request key must match withResultKey("filter") in openStatisticFilter, or
        // handleFilterResult is never called.
        getParentFragmentManager().setFragmentResultListener(
            "filter",
            this,
            (requestKey, bundle) -> handleFilterResult(requestKey, bundle)
        );

        // setupChart runs before the presenter is attached, so the formatter and left axis
        // renderer that renderChart uses already exist.
        setupChart();

        unitAdapter = new RangeSpinnerAdapter(getResources());
        binding.spinner.setAdapter(unitAdapter);
        binding.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                       long id) {
                // The choice goes to whichever presenter exists.
                int timeDiscrete = unitAdapter.timeDiscreteAt(position);
                if (peldeVikPresenter != null) {
                    peldeVikPresenter.setTimeDiscrete(timeDiscrete);
                } else if (secondaryPresenter != null) {
                    secondaryPresenter.onTimeDiscreteChanged(timeDiscrete);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        if (peldeVikPresenter != null) {
            peldeVikPresenter.attachView(this);
        } else if (secondaryPresenter != null) {
            // A saved state is handed back only when onSaveInstanceState wrote one; otherwise the
            // presenter gets null.
            Parcelable state = null;
            if (savedInstanceState != null && savedInstanceState.containsKey(presenterStateKey)) {
                state = savedInstanceState.getParcelable(presenterStateKey);
            }
            secondaryPresenter.restoreState(this, state);
            // Registers this fragment as router; openStatisticFilter is the navigation it offers.
            secondaryPresenter.setRouter(this);
        }
    }

    @Override public View onCreateView(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the binding is kept for setupChart and the
        // render methods.
        binding = ChartBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (secondaryPresenter != null) {
            // Nothing is written for a null state, which is why onViewCreated checks containsKey before
            // reading.
            Parcelable parcelable = secondaryPresenter.saveState();
            if (parcelable != null) {
                bundle.putParcelable(presenterStateKey, parcelable);
            }
        }
    }

    @Override public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Dropping the item stops updateMenuIcon from changing a menu that no longer exists.
        menuItem = null;
    }

    @Override public void onDestroyView() {
        // Detaches the presenter that onViewCreated attached; in group mode the router is removed
        // as well.
        releaseNavigation();
        if (peldeVikPresenter != null) {
            peldeVikPresenter.detachView(this);
        } else if (secondaryPresenter != null) {
            secondaryPresenter.detachView(this);
            secondaryPresenter.removeRouter(this);
        }
        // A new view must wait for a fresh state before updateMenuIcon changes the icon.
        statistics = null;
        super.onDestroyView();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // requireArguments throws when the fragment was created without arguments.
        StatisticsArgs statisticsArgs = StatisticsArgs.fromBundle(requireArguments());
        MainApplication mainApplication = MainApplication.from(requireContext());

        // A device name takes priority over a group name; with neither, no presenter is made.
        if (statisticsArgs.deviceName() != null) {
            peldeVikPresenter = new StatisticsPresenter(
                mainApplication.getNotificationRegistry(),
                mainApplication.getLicenseStore(),
                mainApplication.getAccountRepository(),
                statisticsArgs.deviceName()
            );
        } else if (statisticsArgs.groupName() != null) {
            secondaryPresenter = new GroupStatisticPresenterImpl(
                mainApplication.getNotificationRegistry(),
                mainApplication.getLicenseStore(),
                statisticsArgs.groupName()
            );
        }
    }

    @Override public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (peldeVikPresenter != null) {
            // Each mode inflates its own menu; only the group menu's filter item is kept.
            inflater.inflate(R.menu.menu_peldevik, menu);
        } else if (secondaryPresenter != null) {
            inflater.inflate(R.menu.menu_group, menu);
            menuItem = menu.findItem(R.id.menu_filter);
            // Sets the icon right away if a group state arrived before the menu.
            updateMenuIcon();
        }
    }

    @Override public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.menu_refresh) {
            peldeVikPresenter.refresh();
            return true;
        } else if (itemId == R.id.menu_filter) {
            secondaryPresenter.saveSelection();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void setupChart() {
        // Consumed bars use the blue color and generated bars the red one, both in the legend and
        // in the data sets.
        int colorSelected = ContextCompat.getColor(requireContext(), R.color.selection_mode_selected_text);
        int colorChargeBar = ContextCompat.getColor(requireContext(), R.color.palette_red_100_100);
        int colorDischargeBar = ContextCompat.getColor(requireContext(), R.color.palette_blue_weak_100_100);
        int colorNeutral = ContextCompat.getColor(requireContext(), R.color.label_text);

        binding.chart.getDescription().g(false);
        binding.chart.getAxisRight().setEnabled(false);
        // Only horizontal zoom and scrolling remain, and neither tapping nor dragging highlights a
        // bar.
        binding.chart.setScaleYEnabled(false);
        binding.chart.setHighlightPerTapEnabled(false);
        binding.chart.setHighlightPerDragEnabled(false);

        final BarChart chart = binding.chart;
        final ChartAnimator animator = chart.getAnimator();
        final ViewPortHandler viewPortHandler = binding.chart.getViewPortHandler();
        chart.setRenderer(new StatisticsBarRenderer(chart, animator, viewPortHandler));

        final ViewPortHandler ventilationViewPortHandler = binding.chart.getViewPortHandler();
        final YAxis ventilationYAxis = binding.chart.getAxisLeft();
        final Transformer ventilationTransformer = binding.chart.getTransformer(YAxis.AxisDependency.LEFT);
        leftYAxisRenderer = new YAxisUnitRenderer(
            ventilationViewPortHandler,
            ventilationYAxis,
            ventilationTransformer
        );
        // Replaces the default left axis renderer so renderChart can give it a unit label.
        binding.chart.setRendererLeftYAxis(leftYAxisRenderer);

        final Legend l = binding.chart.getLegend();
        l.setEnabled(true);
        l.O(Legend.LegendVerticalAlignment.TOP);
        l.M(Legend.LegendHorizontalAlignment.LEFT);
        l.J(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.N(Legend.LegendOrientation.HORIZONTAL);
        l.K(false);
        l.setTextColor(colorSelected);
        l.k(14.400001f);
        l.P(10.0f);
        l.setTextSize(14f);
        l.setTypeface(Typeface.SANS_SERIF);

        // The legend shows these two fixed entries in the bar colors; NaN form size and line width
        // make it use its defaults.
        l.I(
            new LegendEntry[] {
                new LegendEntry(
                    getString(R.string.generatedLabel),
                    Legend.LegendForm.SQUARE,
                    Float.NaN,
                    Float.NaN,
                    null,
                    colorChargeBar
                ),
                new LegendEntry(
                    getString(R.string.consumedLabel),
                    Legend.LegendForm.SQUARE,
                    Float.NaN,
                    Float.NaN,
                    null,
                    colorDischargeBar
                )
            }
        );

        final XAxis xAxis = binding.chart.getXAxis();
        xAxis.setTextColor(colorNeutral);
        // Granularity 1 keeps x labels on whole hours or days, matching the integer bar positions.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        final Resources resources = getResources();
        axisFormatter = new PowerAxisFormatter(resources);

        final YAxis yAxis = binding.chart.getAxisLeft();
        yAxis.setTextColor(colorNeutral);
        yAxis.setGranularity(1f);
        // The left axis starts at 0 and formats values through axisFormatter.
        yAxis.setAxisMinimum(0f);
        yAxis.setValueFormatter(axisFormatter);
    }

    @Override
    public void render(@NonNull ViewState viewState) {
        requireActivity().setTitle(getString(R.string.device_title_format, viewState.getDeviceName()));

        // With no items the chart and spinner are hidden and only a message is shown.
        if (viewState.getStatisticItems().isEmpty()) {
            binding.spinner.setVisibility(View.GONE);
            binding.chart.setVisibility(View.GONE);
            binding.labelText.setVisibility(View.VISIBLE);
            binding.labelText.setText(getString(R.string.noDataMessage));
        } else {
            binding.spinner.setVisibility(View.VISIBLE);
            binding.chart.setVisibility(View.VISIBLE);
            binding.labelText.setVisibility(View.GONE);

            // Brings the spinner in line with the state's time discrete.
            final int position = unitAdapter.positionOf(viewState.getTimeDiscrete());
            binding.spinner.setSelection(position);

            // chooseRange throws for time discrete values other than 0 and 1.
            final ChartConfig chartConfig = chooseRange(viewState.getTimeDiscrete());

            Optional chartDataResult = createStatsData(chartConfig, viewState);
            // Data is set before renderChart so the left axis maximum read by chooseUnit reflects
            // the new bars.
            binding.chart.setData((BarData) chartDataResult.orNull());

            renderChart(
                chartConfig,
                viewState.getTimestampStart(),
                viewState.getTimestampEnd(),
                viewState.getTimeDiscrete()
            );
        }
    }

    @Override
    public void onViewStateChanged(@NonNull GroupStatisticViewState viewState) {
        this.statistics = viewState;
        requireActivity().setTitle(getString(R.string.groupTitleFormat, viewState.getGroupName()));
        updateMenuIcon();

        // An empty selection is reported before an empty data set, each with its own message.
        if (viewState.getSelectedMoonrays().isEmpty()) {
            binding.spinner.setVisibility(View.GONE);
            binding.chart.setVisibility(View.GONE);
            binding.labelText.setVisibility(View.VISIBLE);
            binding.labelText.setText(getString(R.string.selectMoonRaysMessage));
            return;
        }

        if (viewState.getStatisticItems().isEmpty()) {
            binding.spinner.setVisibility(View.GONE);
            binding.chart.setVisibility(View.GONE);
            binding.labelText.setVisibility(View.VISIBLE);
            binding.labelText.setText(getString(R.string.noDataMessage));
            return;
        }

        binding.spinner.setVisibility(View.VISIBLE);
        binding.chart.setVisibility(View.VISIBLE);
        binding.labelText.setVisibility(View.GONE);

        binding.spinner.setSelection(unitAdapter.positionOf(viewState.getTimeDiscrete()));

        final ChartConfig chartConfig = chooseRange(viewState.getTimeDiscrete());
        // Same flow as render, using the group timestamps.
        Optional chartDataResult = createPowerData(chartConfig, viewState);
        binding.chart.setData((BarData) chartDataResult.orNull());

        renderChart(
            chartConfig,
            viewState.getTimestampStatisticsStartsFrom(),
            viewState.getTimestampStatisticsEndsBy(),
            viewState.getTimeDiscrete()
        );
    }

    private void renderChart(
        @NonNull ChartConfig chartConfig,
        long timestampSelectedStart,
        long timestampSelectedEnd,
        int timeDiscrete
    ) {
        // The unit depends on the left axis maximum; the axis label and the value formatter are
        // given the same unit.
        final PowerUnit unit = chooseUnit(binding.chart.getAxisLeft());
        String unitLabel;
        switch (unit) {
            case Wh:
                unitLabel = getString(R.string.unitWh);
                break;
            case kWh:
                unitLabel = getString(R.string.unitKWh);
                break;
            case MWh:
                unitLabel = getString(R.string.unitMWh);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + unit);
        }
        leftYAxisRenderer.setUnitLabel(unitLabel);
        axisFormatter.setUnit(unit);

        final XAxis xAxis = binding.chart.getXAxis();

        final ZoneId zoneId = ZoneId.systemDefault();
        // Both ends are truncated to the config unit, so the range counts whole units: hourly,
        // 08:40 to 14:10 becomes 08:00 to 14:00, an axis maximum of 6 plus the axis space.
        final ZonedDateTime minZoneTime = ZonedDateTime
            .ofInstant(Instant.ofEpochMilli(timestampSelectedStart), zoneId)
            .truncatedTo(chartConfig.unit);
        final ZonedDateTime maxZoneTime = ZonedDateTime
            .ofInstant(Instant.ofEpochMilli(timestampSelectedEnd), zoneId)
            .truncatedTo(chartConfig.unit);
        xAxis.setAxisMaximum(minZoneTime.until(maxZoneTime, chartConfig.unit) + xAxis.getSpaceMax());

        // The axis starts just before 0, the first bucket, by the axis's minimum space.
        xAxis.setAxisMinimum(0F - xAxis.getSpaceMin());

        XAxis.XAxisPosition xAxisPosition;
        // Hourly: the custom renderer draws the formatter's labels above the chart and the regular
        // ones below. Daily: the plain renderer draws labels at the bottom. A new renderer
        // replaces the previous one on each call.
        if (timeDiscrete == 0) {
            xAxis.P(TimeUtils.axisFormatter(timestampSelectedStart, ChronoUnit.HOURS));
            binding.chart.setXAxisRenderer(
                new LabeledXAxisRenderer(
                    binding.chart.getViewPortHandler(),
                    binding.chart.getXAxis(),
                    binding.chart.getTransformer(YAxis.AxisDependency.LEFT),
                    TimeUtils.labelFormatter(timestampSelectedStart, ChronoUnit.HOURS),
                    null
                )
            );
            xAxisPosition = XAxis.XAxisPosition.BOTH_SIDED;
        } else {
            xAxis.P(TimeUtils.labelFormatter(timestampSelectedStart, ChronoUnit.DAYS));
            binding.chart.setXAxisRenderer(
                new XAxisRenderer(
                    binding.chart.getViewPortHandler(),
                    binding.chart.getXAxis(),
                    binding.chart.getTransformer(YAxis.AxisDependency.LEFT)
                )
            );
            xAxisPosition = XAxis.XAxisPosition.BOTTOM;
        }
        xAxis.setPosition(xAxisPosition);

        // Zooming is limited to a visible x range of 4 to 6 units, taken from the config.
        binding.chart.setVisibleXRangeMaximum(chartConfig.maxVisible);
        binding.chart.setVisibleXRangeMinimum(chartConfig.minVisible);

        final float scaleXToTen = xAxis.I / chartConfig.divisor;
        final ViewPortHandler viewPortHandler = binding.chart.getViewPortHandler();
        binding.chart.S(
            scaleXToTen,
            viewPortHandler.q(),
            viewPortHandler.i(),
            viewPortHandler.f()
        );

        updateVisibleRange();

        // Redraws with the new data, axes and renderer.
        binding.chart.invalidate();
    }

    private void updateVisibleRange() {
        // Skips when the chart holds no bar data.
        if (binding.chart.getBarData() == null || binding.chart.getBarData().g().isEmpty()) return;
        binding.chart.O(binding.chart.getXAxis().getAxisMaximum());
    }

    private Optional createStatsData(
        @NonNull ChartConfig chartConfig,
        @NonNull ViewState viewState
    ) {
        final int colorChargeBar = ContextCompat.getColor(requireContext(), R.color.palette_red_100_100);
        final int colorDischargeBar = ContextCompat.getColor(requireContext(), R.color.palette_blue_weak_100_100);

        final List<EnergyStats> statistics = viewState.getStatisticItems();
        int count = statistics.size();
        // An empty list gives Optional.absent() instead of chart data.
        if (count == 0) return Optional.absent();

        // Bars are placed by whole units from the truncated start, in the device's time zone.
        final ZonedDateTime offset = ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(viewState.getTimestampStart()),
            ZoneId.systemDefault()
        ).truncatedTo(chartConfig.unit);

        final List<BarEntry> entriesConsume = Lists.newArrayListWithCapacity(count);
        final List<BarEntry> entriesGenerate = Lists.newArrayListWithCapacity(count);

        for (EnergyStats stats : statistics) {
            final ZonedDateTime statZone = ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(stats.getLastTimestamp()),
                offset.getZone()
            );
            // until counts complete units: a start of 08:40 truncates to 08:00, so a stat at 11:15
            // lands at x 3.
            final long time = offset.until(statZone, chartConfig.unit);
            entriesConsume.add(new BarEntry(time, stats.getConsumedEnergy()));
            // Each stat adds one entry to each list, and both entries share the same x.
            entriesGenerate.add(new BarEntry(time, stats.getGeneratedEnergy()));
        }

        final BarDataSet dischargeSet = new BarDataSet(entriesConsume, null);
        dischargeSet.setDrawValues(false);
        dischargeSet.setColor(colorDischargeBar);
        dischargeSet.c0(new String[]{getString(R.string.consumedLabel)});

        final BarDataSet chargeSet = new BarDataSet(entriesGenerate, null);
        chargeSet.setDrawValues(false);
        chargeSet.setColor(colorChargeBar);
        chargeSet.c0(new String[]{getString(R.string.generatedLabel)});

        // The consumed set comes first and the generated set second.
        final ChartData data = new BarData(dischargeSet, chargeSet);
        data.s(false);
        // The caller casts the result back to BarData through orNull.
        return Optional.of(data);
    }

    private Optional createPowerData(
        @NonNull ChartConfig chartConfig,
        @NonNull GroupStatisticViewState viewState
    ) {
        final int colorChargeBar = ContextCompat.getColor(requireContext(), R.color.palette_red_100_100);
        final int colorDischargeBar = ContextCompat.getColor(requireContext(), R.color.palette_blue_weak_100_100);

        // Group counterpart of createStatsData, built the same way from the group's start
        // timestamp and items.
        final List<GroupEnergyStats> statistics = viewState.getStatisticItems();
        final int count = statistics.size();
        if (count == 0) return Optional.absent();

        final ZonedDateTime offset = ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(viewState.getTimestampStatisticsStartsFrom()),
            ZoneId.systemDefault()
        ).truncatedTo(chartConfig.unit);

        final List<BarEntry> entriesConsume = Lists.newArrayListWithCapacity(count);
        final List<BarEntry> entriesGenerate = Lists.newArrayListWithCapacity(count);

        for (GroupEnergyStats energyStats : statistics) {
            final ZonedDateTime statZone = ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(energyStats.getLastTimestamp()),
                offset.getZone()
            );
            final long time = offset.until(statZone, chartConfig.unit);
            entriesConsume.add(new BarEntry(time, energyStats.getConsumedEnergy()));
            entriesGenerate.add(new BarEntry(time, energyStats.getGeneratedEnergy()));
        }

        final BarDataSet dischargeSet = new BarDataSet(entriesConsume, null);
        dischargeSet.setDrawValues(false);
        dischargeSet.setColor(colorDischargeBar);
        dischargeSet.c0(new String[]{getString(R.string.consumedLabel)});

        final BarDataSet chargeSet = new BarDataSet(entriesGenerate, null);
        chargeSet.setDrawValues(false);
        chargeSet.setColor(colorChargeBar);
        chargeSet.c0(new String[]{getString(R.string.generatedLabel)});

        final ChartData data = new BarData(dischargeSet, chargeSet);
        data.s(false);
        return Optional.of(data);
    }

    private ChartConfig chooseRange(int timeDiscrete) {
        // 0 is hourly and 1 daily; any other value throws.
        switch (timeDiscrete) {
            case 0:
                return hourlyRange;
            case 1:
                return dailyRange;
            default:
                throw new IllegalStateException("Unexpected value: " + timeDiscrete);
        }
    }

    private PowerUnit chooseUnit(YAxis leftAxis) {
        // First check by overall max Wh, rather than for any segment
        if (leftAxis.getAxisMaximum() < 1000f) {
            return PowerUnit.Wh;
        }

        // The label count is at least 1, so the division below cannot be by zero.
        int labelCount = leftAxis.getLabelCount() >= 1
            ? leftAxis.getLabelCount()
            : 1;
        // Examples: max 5000 over 6 labels is 833 per step, so Wh; max 12000 over 6 is 2000, so
        // kWh; max 2,000,000 over 6 is 333,333, so kWh; max 9,000,000 over 6 is 1,500,000, so MWh.
        final float valuePerGrid = leftAxis.getAxisMaximum() / labelCount;

        if (leftAxis.getAxisMaximum() < 1000_000f) {
            if (valuePerGrid < 1000f) {
                return PowerUnit.Wh;
            } else {
                return PowerUnit.kWh;
            }
        } else {
            if (valuePerGrid < 1000_000f) {
                return PowerUnit.kWh;
            } else {
                return PowerUnit.MWh;
            }
        }
    }

    @Override
    public void openStatisticFilter(@NonNull String groupId, @NonNull List<String> selectedPeldevikIds) {
        // Sends the current selection to the filter screen. Its result comes back under the
        // "filter" key registered in onViewCreated.
        final ActionOpenFilterDirections.ActionOpenFilter filterDirection
            = ActionOpenFilterDirections.actionOpenFilter(groupId, selectedPeldevikIds.toArray(new String[0]))
            .withResultKey("filter");
        getNavigator().navigate(filterDirection);
    }

    private void handleFilterResult(String requestKey, Bundle result) {
        // The filter screen returns the chosen ids under "peldevik_ids". In device mode the result
        // is ignored.
        final List<String> receivedList = Arrays.asList(result.getStringArray("peldevik_ids"));
        if (secondaryPresenter != null) {
            secondaryPresenter.onSelectionChanged(receivedList);
        }
    }

    private void updateMenuIcon() {
        // Called from both onCreateOptionsMenu and onViewStateChanged, so it needs both the state
        // and the menu item, whichever arrives first.
        if (statistics == null || menuItem == null) return;
        // The selected icon shows when the state reports an active filter.
        menuItem.setIcon(statistics.isFilterSet()
            ? R.drawable.ic_shape_square_rounded_24_radio_selected
            : R.drawable.ic_shape_square_rounded_24_radio_unselected
        );
    }

    /**
     * Each unit has a case in renderChart's label switch and in PowerAxisFormatter.
     */
    private enum PowerUnit {Wh, kWh, MWh}

    /**
     * Scales raw Wh values to the current unit for the left axis labels.
     */
    private static class PowerAxisFormatter extends ValueFormatter {
        private final LocaleListCompat locales;
        /**
         * Wh until renderChart sets a unit.
         */
        private PowerUnit unit = PowerUnit.Wh;

        private PowerAxisFormatter(Resources resources) {
            // Only the first configured locale is used for number formatting.
            locales = ConfigurationCompat.getLocales(resources.getConfiguration());
        }

        @NonNull
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            switch (unit) {
                case Wh:
                    // Wh has no decimals and the larger units have one: 2500 in kWh gives 2.5,
                    // written with the locale's decimal mark.
                    return String.format(locales.get(0), "%.0f", value);
                case kWh:
                    return String.format(locales.get(0), "%.1f", value / 1_000f);
                case MWh:
                    return String.format(locales.get(0), "%.1f", value / 1_000_000f);
                default:
                    throw new IllegalStateException("Unexpected value: " + unit);
            }
        }

        public void setUnit(PowerUnit unit) {
            this.unit = unit;
        }
    }
}
