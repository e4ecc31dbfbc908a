/*
 * Edits a device's friendly name and its screen-fired switch, with the device found by id in the
 * DeviceRegistry returned by getSettingsStore. onCreate resolves the device once and fails fast
 * when it is absent. onCreateDialog prefills the field, hint and switch, and puts the display name
 * into the title. The confirm handler writes the trimmed name and the switch state into the same
 * device object and passes it to register.
 */
package com.gallarex.btbattery.ui.devices;

import app.databinding.EditTextSwitchBinding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.MainApplication;

import java.util.Optional;

import devices.model.DeviceRegistry;
import devices.model.ZalrevelPirDevice;

import base.BaseDialogFragment;

import app.navigation.args.UpdateZalrevelPirDialogFragmentArgs;

import app.ids.StringResourceIds;

public class UpdateZalrevelPirDialogFragment extends BaseDialogFragment {
    private EditTextSwitchBinding binding;
    /**
     * Fetched once in onCreate and changed in place by onConfirmEdit.
     */
    private ZalrevelPirDevice device;
    private DeviceRegistry deviceRepository;
    private void onConfirmEdit(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The name is trimmed, so an all-space entry is stored as an empty name.
            String name = this.binding.input.getText().toString().trim();
            this.device.setFriendlyName(name);
            this.device.setScreenFired(this.binding.toggle.isChecked());
            this.deviceRepository.register(this.device);
            this.dismiss();
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateZalrevelPirDialogFragmentArgs args = UpdateZalrevelPirDialogFragmentArgs.fromBundle(this.requireArguments());
        MainApplication repository = MainApplication.from(this.requireContext());
        this.deviceRepository = repository.getSettingsStore();
        String deviceId = args.getZalrevelPirId();
        Optional<ZalrevelPirDevice> device = deviceRepository.findDevice(deviceId);
        if (!device.isPresent()) {
            // A missing device aborts fragment creation, with the id in the message.
            throw new IllegalArgumentException("Device is missing: " + deviceId);
        } else {
            this.device = device.get();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.requireContext());
        this.binding = EditTextSwitchBinding.inflate(layoutInflater);
        // With no metadata name, the defaultZalrevelPirName string becomes the hint.
        String deviceName = device.getPhysicalDevice().getName();
        if (deviceName == null) {
            deviceName = this.getString(StringResourceIds.defaultZalrevelPirName);
        }
        this.binding.input.setHint(deviceName);
        this.binding.input.setText(device.getFriendlyName());
        this.binding.toggle.setChecked(device.isScreenFired());
        // The title string is formatted with the device's display name.
        return (new AlertDialog.Builder(this.requireContext())).setTitle(this.getString(StringResourceIds.updateZalrevelPirTitle, this.device.getDisplayName())).setView(binding.getRoot()).setPositiveButton(StringResourceIds.updateZalrevelPirPositive, (dialog, which) -> this.onConfirmEdit(dialog, which)).setNegativeButton(StringResourceIds.updateZalrevelPirNegative, null).show();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment does not hold the view hierarchy after the view is destroyed.
        this.binding = null;
    }
}
