/*
 * Renames a controller found by id in the ControllerService returned by getNotificationRegistry,
 * with no presenter in between. onCreate looks the controller up once and fails fast when it is
 * absent. onCreateDialog prefills the name field and uses the device name, or a default string, as
 * the hint. The confirm handler writes the trimmed name into the same controller object and hands
 * it to updateController.
 */
package com.gallarex.btbattery.ui.devices;

import app.databinding.EditTextBinding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.MainApplication;

import java.util.Optional;

import app.braromex.ControllerService;
import app.braromex.PeldevikController;

import base.BaseDialogFragment;

import app.navigation.args.UpdatePeldevikDialogFragmentArgs;

import app.ids.StringResourceIds;

public class UpdatePeldevikDialogFragment extends BaseDialogFragment {
    /**
     * Fetched once in onCreate and changed in place by onConfirmEdit.
     */
    private PeldevikController controller;
    private EditTextBinding binding;
    private ControllerService controllerRepository;
    /**
     * Sets the trimmed name on controller and passes it to updateController before dismissing. An
     * empty name is stored as empty.
     */
    private void onConfirmEdit(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String name = this.binding.editText.getText().toString().trim();
            this.controller.setFriendlyName(name);
            this.controllerRepository.updateController(this.controller);
            this.dismiss();
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdatePeldevikDialogFragmentArgs args = UpdatePeldevikDialogFragmentArgs.fromBundle(this.requireArguments());
        MainApplication repository = MainApplication.from(this.requireContext());
        this.controllerRepository = repository.getNotificationRegistry();
        String controllerId = args.getPeldevikControllerId();
        Optional<PeldevikController> controller = this.controllerRepository.findNamedKey(controllerId);
        if (!controller.isPresent()) {
            // A missing controller aborts fragment creation, with the id in the message.
            throw new IllegalArgumentException("Controller is missing: " + controllerId);
        } else {
            this.controller = controller.get();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.requireContext());
        // Inflated without a parent; the builder's setView attaches the root.
        this.binding = EditTextBinding.inflate(layoutInflater);
        String deviceName = this.controller.getPhysicalDevice().getName();
        // With no physical device name, the default device name string becomes the hint.
        if (deviceName == null) {
            deviceName = this.getString(StringResourceIds.defaultDeviceName);
        }
        this.binding.editText.setHint(deviceName);
        // The friendly name is the editable text; the hint shows only when that text is empty.
        this.binding.editText.setText(this.controller.getFriendlyName());
        return new AlertDialog.Builder(this.requireContext()).setTitle(StringResourceIds.updatePeldevikTitle).setView(binding.getRoot()).setPositiveButton(StringResourceIds.updateDevicePositive, (dialogInterface, i) -> this.onConfirmEdit(dialogInterface, i)).setNegativeButton(StringResourceIds.updateDeviceNegative, null).show();
    }
}
