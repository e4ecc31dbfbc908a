/*
 * Edits a battery's friendly name, its status notification switch and its winter mode switch, with
 * a presenter driving the content. onCreate gathers stores from MainApplication and builds a
 * BatteryMapper and a BatteryPresenter for the battery id argument. It then registers this
 * fragment as the presenter's router and view. The presenter must call showStep before
 * onCreateDialog, which reads that BatteryViewState to prefill the form. Save goes through a click
 * listener attached once the dialog shows, which sends the values to onDeviceUpdated; the progress
 * and step methods are the PermissionStepView callbacks.
 */
package com.gallarex.btbattery.ui.devices;

import app.databinding.SettingsBinding;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.MainApplication;

import app.bluetooth.hubs.HubScanner;

import app.reflect.DeviceState;

import device.DeviceRepository;

import app.device3.BatteryPresenter;
import app.device3.BatteryViewState;
import app.device3.DeviceSettingsView;
import app.device3.PermissionStepView;

import base.BaseDialogFragment;

import app.navigation.args.UpdateBatteryDialogFragmentArgs;

import app.device.attributes.Session;
import app.device.attributes.Timer;

import app.ids.StringResourceIds;

import app.connection.SessionRegistry;

import app.battery2.BatteryDevice;
import app.battery2.ProfileBatteryStore;

import app.device.mapping.BatteryFormatter;
import app.device.mapping.BatteryMapper;

import app.device4.ProfileStore;

import app.observers.StateMachine;

import remote.DataStore;

import app.thermal.TemperatureLevels;

public final class UpdateBatteryDialogFragment extends BaseDialogFragment implements PermissionStepView {
    private SettingsBinding binding;
    /**
     * Holds the BatteryViewState given to showStep; it stays null until then and is read only in
     * onCreateDialog.
     */
    private BatteryViewState presenter;
    /**
     * Non-null exactly while a progress dialog is on screen, so it also serves as the showing
     * flag.
     */
    private ProgressDialog progressDialog;
    private DeviceSettingsView controller;
    /**
     * Taken from getConnectionManager in onCreate; it is shared with the mapper and read again by
     * hideBatteryStep.
     */
    private DeviceState deviceSettings;
    /**
     * Runs from the show listener because AlertDialog.getButton returns null until the dialog has
     * been shown.
     */
    private void onDialogShown(AlertDialog alertDialog, DialogInterface dialogInterface) {
        this.attachSaveListener(alertDialog);
    }
    private void onSaveClicked(View view) {
        this.submitBatteryUpdate();
    }
    private void submitBatteryUpdate() {
        // The name is trimmed, so an all-space entry is sent as an empty name.
        String name = binding.input.getText().toString().trim();
        // subToggle carries the status notification setting and toggle the winter mode setting,
        // matching how onCreateDialog fills them.
        this.controller.onDeviceUpdated(name, binding.subToggle.isChecked(), binding.toggle.isChecked());
    }
    private void attachSaveListener(AlertDialog alertDialog) {
        // Replacing the button's own click listener keeps the dialog open after save; the null
        // listener given to the builder would dismiss it on click.
        Button saveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        saveButton.setOnClickListener(view -> this.onSaveClicked(view));
    }
    private void setFieldsVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden winter-mode rows take no space.
        binding.toggleLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.label.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.toggle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment has no arguments.
        UpdateBatteryDialogFragmentArgs args = UpdateBatteryDialogFragmentArgs.fromBundle(this.requireArguments());
        MainApplication repository = MainApplication.from(this.requireContext());
        this.deviceSettings = repository.getConnectionManager();
        ProfileBatteryStore batteryStore = repository.getStateMachine();
        SessionRegistry credentials = repository.getCredentialStore();
        DeviceRepository deviceRepository = repository.getBatteryMonitor();
        DataStore sensorStore = repository.getSensorRegistry();
        ProfileBatteryStore batteryHubStateIndicator = repository.getStateMachine();
        ProfileStore settings = repository.getRetryPolicy();
        HubScanner hubStateDetector = repository.getWorkScheduler();
        DeviceState batteryRouterSettings = this.deviceSettings;
        Timer timerEventBus = repository.getEventBus();
        Session session = repository.getRealtimeSource();
        Context context = this.requireContext();
        BatteryFormatter temperatureFormatter = new BatteryFormatter(context);
        StateMachine errorReporting = repository.getCrashReporter();
        // The mapper collects the stores above plus a BatteryFormatter bound to this context.
        BatteryMapper batteryDetailsMapper = new BatteryMapper(deviceRepository, sensorStore, batteryHubStateIndicator, settings, hubStateDetector, batteryRouterSettings, timerEventBus, session, temperatureFormatter, errorReporting);
        String batteryId = args.getBatteryId();
        this.controller = new BatteryPresenter(batteryStore, credentials, batteryDetailsMapper, batteryId);
        // Router and view registration are undone in onDestroyView.
        this.controller.setRouter(this);
        this.controller.attachView(this);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.requireContext());
        this.binding = SettingsBinding.inflate(layoutInflater, null, false);
        // Depends on showStep having run; with no state yet, this line throws.
        BatteryDevice device = this.presenter.getBattery();
        String defaultName = device.getPhysicalDevice().getName();
        // When the physical device reports no name, the default device name string becomes the
        // hint shown behind an empty friendly name.
        if (defaultName == null) {
            defaultName = this.getString(StringResourceIds.defaultDeviceName);
        }
        this.binding.input.setHint(defaultName);
        this.binding.input.setText(device.getFriendlyName());
        this.binding.subToggle.setChecked(device.isStatusNotificationEnabled());
        // The group row is hidden when the battery is assigned to a group.
        this.binding.group.setVisibility(this.presenter.isAssignedGroup() ? View.GONE : View.VISIBLE);
        this.setFieldsVisible(this.presenter.isWinterModeSupported());
        this.binding.toggle.setChecked(this.presenter.isWinterModeEnabled());
        // The null positive listener is replaced in onDialogShown.
        AlertDialog alertDialog = new AlertDialog.Builder(this.requireContext()).setTitle(StringResourceIds.updateBatteryTitle).setView(binding.getRoot()).setPositiveButton(StringResourceIds.updateDevicePositive, null).setNegativeButton(StringResourceIds.updateDeviceNegative, null).create();
        alertDialog.setOnShowListener((dialogInterface) -> this.onDialogShown(alertDialog, dialogInterface));
        return alertDialog;
    }
    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView runs and before binding is cleared.
        this.controller.removeRouter(this);
        this.controller.detachView(this);
        super.onDestroyView();
        this.binding = null;
    }
    @Override
    public void hideProgress() {
        // Creates and shows a non-cancellable progress dialog only if none is showing, so repeated
        // calls still show just one dialog.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.requireContext());
            this.progressDialog.setMessage(this.getString(StringResourceIds.progressMessage));
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
    @Override
    public void showProgress() {
        // Dismisses the progress dialog and clears the field, so the next hideProgress builds a
        // fresh one.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
    /**
     * Throws once getDialog() is non-null. The state stored here is only read in onCreateDialog.
     */
    @Override
    public void showStep(BatteryViewState viewState) {
        if (this.getDialog() != null) {
            throw new IllegalStateException("Dialog has already been created");
        } else {
            this.presenter = viewState;
        }
    }
    /**
     * Shows a one-button info dialog built fresh on each call; no reference to it is kept.
     */
    @Override
    public void showBatteryStep() {
        (new AlertDialog.Builder(this.requireContext())).setTitle(this.getResources().getString(StringResourceIds.batteryStepTitle)).setMessage(this.getResources().getString(StringResourceIds.batteryStepMessage)).setPositiveButton(this.getResources().getString(StringResourceIds.infoDialogButton), null).show();
    }
    @Override
    public void hideBatteryStep() {
        BatteryFormatter temperatureFormatter = new BatteryFormatter(this.requireContext());
        // Both temperature levels are formatted with the value from deviceSettings.getCount() and
        // inserted into the message.
        String minus30F = temperatureFormatter.formatMetric(TemperatureLevels.tempMinus30CAlt, this.deviceSettings.getCount());
        String minus35F = temperatureFormatter.formatMetric(TemperatureLevels.tempMinus35C, this.deviceSettings.getCount());
        // The formatted message is parsed with Html.fromHtml, so markup in the string resource is
        // rendered.
        String warning = this.getResources().getString(StringResourceIds.temperatureLevelsMessage, minus30F, minus35F);
        (new AlertDialog.Builder(this.requireContext())).setTitle(this.getResources().getString(StringResourceIds.temperatureLevelsTitle)).setMessage(Html.fromHtml(warning)).setPositiveButton(this.getResources().getString(StringResourceIds.infoDialogButton), null).show();
    }
}
