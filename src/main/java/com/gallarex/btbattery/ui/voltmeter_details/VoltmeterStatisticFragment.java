/*
 * Shows a voltmeter's voltage history as a chart, with a spinner that chooses hourly or daily time
 * steps. HiltBaseFragment injects componentBuilder on attach, and onCreate uses it to create the
 * presenter for the voltmeter id argument. onViewCreated builds a new ChartHelper and spinner and
 * then attaches as the presenter's view. renderStatistics switches between the chart and an empty
 * label, and either fully sets up or only refreshes the chart depending on whether the time step
 * changed. Spinner choices go to the presenter, and onDestroyView detaches it before the binding
 * is released.
 */
package com.gallarex.btbattery.ui.voltmeter_details;

import app.databinding.ChartSpinnerBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import ids.R;
import app.voltmeter.history.HistoryPresenter;
import app.voltmeter.history.VoltmeterStatisticViewState;
import app.voltmeter.history.VoltmeterStatisticsRenderer;
import app.voltmeter.history.VoltmeterStatisticsView;

import generated.VoltmeterStatisticFragmentArgs;

import ranges.VoltageStatsPeriod;

import java.time.temporal.ChronoUnit;

import chart.ChartConfig;
import chart.ChartHelper;

public class VoltmeterStatisticFragment extends HiltBaseFragment implements VoltmeterStatisticsRenderer {
    /**
     * Chart settings for time discrete 0: hourly units, with at most 144 visible.
     */
    private static final ChartConfig hourlyOptions = ChartConfig
            .builder()
            .unit(ChronoUnit.HOURS)
            .labelCount(4)
            .gridLineCount(6)
            .maxVisibleRange(144)
            .build();

    /**
     * Chart settings for time discrete 1: daily units, with at most 31 visible.
     */
    private static final ChartConfig dailyOptions = ChartConfig
            .builder()
            .unit(ChronoUnit.DAYS)
            .labelCount(4)
            .gridLineCount(6)
            .maxVisibleRange(31)
            .build();

    /**
     * Filled by StatisticFragmentInjector during injection in onAttach, which runs before onCreate
     * reads it.
     */
    protected HistoryPresenter.Factory componentBuilder;

    private ChartSpinnerBinding binding;
    private ChartHelper chartController;
    /**
     * The last rendered state; null makes the next render treat the time discrete as changed.
     */
    private VoltmeterStatisticViewState statisticModel;
    private VoltmeterStatisticsView statisticPresenter;

    /**
     * Maps the state's time discrete to a config: 0 is hourly, 1 is daily, and any other value
     * throws IllegalStateException.
     */
    private ChartConfig currentOptions() {
        switch (statisticModel.getTimeDiscrete()) {
            case 0:
                return hourlyOptions;
            case 1:
                return dailyOptions;

            default:
                throw new IllegalStateException("Unexpected value: " + statisticModel.getTimeDiscrete());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        VoltmeterStatisticFragmentArgs arg = VoltmeterStatisticFragmentArgs.fromBundle(requireArguments());
        statisticPresenter = componentBuilder.create(arg.getVoltmeterId());
    }

    @Override
    public void renderStatistics(VoltmeterStatisticViewState viewState) {
        // Starts as true, so the first render after onViewCreated does a full chart setup.
        boolean tdChanged = true;

        if (statisticModel != null) {
            // For example, going from 0 to 1 sets tdChanged, while a second render that stays at 1
            // does not.
            tdChanged = statisticModel.getTimeDiscrete() != viewState.getTimeDiscrete();
        }

        statisticModel = viewState;
        requireActivity().setTitle(getString(R.string.vs_history_by_format, statisticModel.getDeviceName()));

        // With no items only the label is shown; the spinner is hidden too, so the step cannot be
        // switched until data arrives.
        if (statisticModel.getStatisticItems().isEmpty()) {
            binding.chart.setVisibility(View.GONE);
            binding.label.setVisibility(View.VISIBLE);
            binding.spinner.setVisibility(View.GONE);
        } else {
            binding.chart.setVisibility(View.VISIBLE);
            binding.label.setVisibility(View.GONE);
            binding.spinner.setVisibility(View.VISIBLE);

            // The time discrete doubles as the spinner position, so the spinner follows the
            // presenter's state.
            binding.spinner.setSelection(statisticModel.getTimeDiscrete());

            // Called only when there are items and after statisticModel holds the new state, so it
            // uses the new step.
            ChartConfig config = currentOptions();
            // the chart is set up anew only when the time discrete changes
            if (tdChanged) {
                chartController.showData(
                        viewState.getStatisticItems(),
                        VoltageStatsPeriod.between(viewState.getTimestampStart(), viewState.getTimestampEnd()),
                        config,
                        viewState.getTimeDiscrete()
                );
            } else {
                chartController.updateData(
                        viewState.getStatisticItems(),
                        VoltageStatsPeriod.between(viewState.getTimestampStart(), viewState.getTimestampEnd()),
                        config
                );
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.options_voltmeter_statistic, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ChartSpinnerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        dismissMessage();
        // Detached before binding is cleared, so no render reaches the released views.
        statisticPresenter.detachView(this);
        super.onDestroyView();
        binding = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reload only asks the presenter to show loading and consumes the item.
        if (item.getItemId() == R.id.item_action_statistic_reload) {
            statisticPresenter.showLoading();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new helper is made for each view, bound to that view's chart.
        chartController = new ChartHelper(binding.chart);
        chartController.initialize();
        // A new chart helper needs a full setup on its first render.
        statisticModel = null;

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                requireContext(),
                R.array.vds_time_discrete,
                android.R.layout.simple_spinner_item
        );
        binding.spinner.setAdapter(adapter);
        binding.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position is passed straight to the presenter as the chosen step.
                statisticPresenter.showSignalLevel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // not used
            }
        });

        // Attached last, so the chart helper, adapter and spinner listener already exist once the
        // presenter has this view.
        statisticPresenter.attachView(this);
    }
}
