/*
 * Shows one voltmeter's header and, when profiles exist, a profile selection section, and routes
 * menu actions to the statistics and settings screens. onCreate builds both presenters from
 * MainApplication services and the voltmeter id argument; onViewCreated registers the fragment as
 * router and view, and onDestroyView undoes those registrations before the binding is released.
 * The details presenter drives renderViewState, which rewrites every header field on each call,
 * while PresenterCallback connects the profile section to the fragment's messages and to
 * statePresenter. As DeviceNavigator, openWorkspace and openSettings navigate with Directions
 * actions that carry the voltmeter id.
 */
package com.gallarex.btbattery.ui.voltmeter_details;

import app.databinding.AutoCompleteInputBinding;
import app.databinding.DualIncludeBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.device.mapping.BatteryFormatter;
import app.device.mapping.HubStatusBuilder;
import ids.R;
import app.image.ConnectivityAnimations;
import app.profile.ProfileSummary;
import app.voltmeter.history.DeviceNavigator;
import app.voltmeter.history.VoltmeterDetailsPresenter;
import app.voltmeter.history.VoltmeterDetailsRenderer;
import app.voltmeter.history.VoltmeterDetailsView;
import app.voltmeter.history.VoltmeterDetailsViewState;
import app.voltmeter.history.VoltmeterSettingsAdapter;
import widget.ProfileSelectionView;
import app.workspace.profile.ProfilePresenter;

import com.gallarex.btbattery.MainApplication;

import generated.VoltmeterDetailsFragmentArgs;

import strings.StringUtils;

import base.BaseFragment;

public class VoltmeterDetailsFragment extends BaseFragment implements VoltmeterDetailsRenderer, DeviceNavigator {

    /**
     * Built in onCreate, so both presenters outlive each view and are attached and detached once
     * per view.
     */
    private VoltmeterDetailsView detailsPresenter;
    private ProfilePresenter statePresenter;
    /**
     * Valid only between onCreateView and onDestroyView; renderViewState and updateMessage use it
     * without a null check, so renders must stop once the view is destroyed.
     */
    private DualIncludeBinding binding;
    /**
     * Exists only while a view with profiles is shown; cleared in onDestroyView.
     */
    private PresenterCallback presenterCallback;

    /**
     * Resolved in onViewCreated; the voltage text uses this colour when the state is not alarming
     * and disconnectedColor when it is.
     */
    private int connectedColor;

    private int disconnectedColor;

    /**
     * Connects the profile selection widget to this fragment: messages go to the fragment's
     * showMessage, a chosen profile goes to statePresenter, and progress calls are ignored.
     */
    private class PresenterCallback extends ProfileSelectionView {
        protected PresenterCallback(AutoCompleteInputBinding state) {
            super(state);
        }

        @Override
        public void showMessage(String message) {
            VoltmeterDetailsFragment.this.showMessage(message);
        }

        @Override
        public void showProgress() {
            // not used
        }

        @Override
        public void hideProgress() {
            // not used
        }

        @Override
        protected void selectProfile(ProfileSummary v) {
            statePresenter.selectProfile(v);
        }
    }

    /**
     * Shows the multiplexer row when the device is a multiplexer or is moving, and the moving
     * indicator only when moving. For example isMultiplexer false and isMoving true shows
     * separator, label, name text set to multiplexerName and the indicator; both false hides all
     * four views and leaves the name text unchanged.
     */
    private void updateMessage(boolean isMultiplexer, String multiplexerName, boolean isMoving) {
        if (isMultiplexer || isMoving) {
            binding.headerInclude.multiplexerSeparator.setVisibility(View.VISIBLE);
            binding.headerInclude.multiplexerLabel.setVisibility(View.VISIBLE);
            binding.headerInclude.multiplexerNameText.setVisibility(View.VISIBLE);
            binding.headerInclude.multiplexerNameText.setText(multiplexerName);
            binding.headerInclude.movingIndicator.setVisibility(isMoving ? View.VISIBLE : View.GONE);
        } else {
            binding.headerInclude.multiplexerSeparator.setVisibility(View.GONE);
            binding.headerInclude.multiplexerLabel.setVisibility(View.GONE);
            binding.headerInclude.multiplexerNameText.setVisibility(View.GONE);
            binding.headerInclude.movingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void openWorkspace(String voltmeterId) {
        // Uses the id passed in by the caller, not the one in this fragment's arguments.
        getNavController().navigate(VoltmeterDetailsFragmentDirections.openVoltmeterStats(voltmeterId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the statistics and settings items
        // never appear.
        setHasOptionsMenu(true);
        // The voltmeter id read here is the one both presenters are bound to.
        VoltmeterDetailsFragmentArgs arg = VoltmeterDetailsFragmentArgs.fromBundle(requireArguments());

        MainApplication app = MainApplication.from(requireContext());

        // The presenter and its HubStatusBuilder share several MainApplication services, but each
        // gets its own BatteryFormatter.
        detailsPresenter = new VoltmeterDetailsPresenter(
                app.getReportGenerator(),
                app.getCacheManager(),
                app.getBatteryCalculator(),
                app.getDataCollector(),
                app.getCrashReporter(),
                app.getProfileStore(),
                app.getProfileEditingDomain(),
                new HubStatusBuilder(
                        app.getDataCollector(),
                        app.getBatteryCalculator(),
                        app.getProfileEditingDomain(),
                        app.getReportGenerator(),
                        app.getWorkScheduler(),
                        app.getCrashReporter(),
                        app.getEventBus(),
                        app.getRealtimeSource(),
                        new BatteryFormatter(requireContext()),
                        getResources()
                ),
                new BatteryFormatter(requireContext()),
                arg.getVoltmeterId()
        );

        statePresenter = new VoltmeterSettingsAdapter(
                getResources(),
                app.getSyncManager(),
                app.getReportGenerator(),
                arg.getVoltmeterId()
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.options_voltmeter_detail, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DualIncludeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Same check as in onViewCreated, so the callback is detached only if it was attached,
        // provided hasProfiles answers the same way both times.
        if (statePresenter.hasProfiles()) {
            statePresenter.removeRouter(this);
            statePresenter.detachView(presenterCallback);
        }
        // Presenters are detached before super.onDestroyView and before binding is cleared, so
        // they no longer render into views that are being released.
        detailsPresenter.removeRouter(this);
        detailsPresenter.detachView(this);
        super.onDestroyView();

        presenterCallback = null;
        binding = null;
    }

    @Override
    public void renderViewState(VoltmeterDetailsViewState state) {
        requireActivity().setTitle(state.getName());

        ConnectivityAnimations.applyConnectivityIcon(state.getConnectivityStatus(), state.getSignalStrength(), binding.headerInclude.connectivityIcon);

        binding.headerInclude.nameText.setText(state.getName());

        // A null or empty additional name hides the view rather than showing blank text.
        if (StringUtils.isNullOrEmpty(state.getAdditionalName())) {
            binding.headerInclude.additionalNameText.setVisibility(View.GONE);
        } else {
            binding.headerInclude.additionalNameText.setVisibility(View.VISIBLE);
            binding.headerInclude.additionalNameText.setText(state.getAdditionalName());
        }

        // The charge text is still set while its group is hidden, so it already holds the latest
        // value if the group becomes visible.
        binding.headerInclude.stateOfChargeGroup.setVisibility(state.isDefinedStateOfCharge() ? View.VISIBLE : View.GONE);
        binding.headerInclude.stateOfChargeText.setText(state.getStateOfCharge());

        binding.headerInclude.voltageText.setText(state.getVoltageFormatted());
        binding.headerInclude.voltageText.setTextColor(state.isAlarming() ? disconnectedColor : connectedColor);

        // A null update time hides both the label and the value; a non-null one shows both with
        // the text.
        if (state.getUpdateTime() != null) {
            binding.headerInclude.updateTimeLabel.setVisibility(View.VISIBLE);
            binding.headerInclude.updateTimeText.setVisibility(View.VISIBLE);
            binding.headerInclude.updateTimeText.setText(state.getUpdateTime());
        } else {
            binding.headerInclude.updateTimeLabel.setVisibility(View.GONE);
            binding.headerInclude.updateTimeText.setVisibility(View.GONE);
        }

        updateMessage(state.isMultiplexerDevice(), state.getMultiplexerName(), state.isMoving());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Menu choices go to the presenter rather than navigating directly; the fragment is
        // registered as the presenter's router in onViewCreated.
        if (id == R.id.action_open_voltmeter_stats) {
            detailsPresenter.showDeviceWorkspace();
            return true;
        }
        if (id == R.id.action_open_voltmeter_settings) {
            detailsPresenter.showDeviceSettings();
            return true;
        }
        // Any other item falls through to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Colours are resolved before attachView, so any render that follows attaching already has
        // them.
        connectedColor = ContextCompat.getColor(requireContext(), R.color.almostTransparentBlack);
        disconnectedColor = ContextCompat.getColor(requireContext(), R.color.alarmRed);

        detailsPresenter.setRouter(this);
        detailsPresenter.attachView(this);

        // Without profiles the content section is hidden, and neither statePresenter nor the
        // callback is attached.
        if (!statePresenter.hasProfiles()) {
            binding.contentInclude.getRoot().setVisibility(View.GONE);
        } else {
            binding.contentInclude.getRoot().setVisibility(View.VISIBLE);

            // The callback wraps the included content binding, so it depends on the binding
            // created in onCreateView.
            presenterCallback = new PresenterCallback(binding.contentInclude);
            statePresenter.setRouter(this);
            statePresenter.attachView(presenterCallback);
        }
    }

    @Override
    public void openSettings(String voltmeterId) {
        getNavController().navigate(VoltmeterDetailsFragmentDirections.openVoltmeterSettings(voltmeterId));
    }
}
