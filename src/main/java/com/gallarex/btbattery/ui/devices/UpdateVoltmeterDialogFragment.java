/*
 * Shows a rename dialog for one VoltmeterDevice, looked up with findProfileByName by the id in its
 * navigation arguments, through the service returned by getReportGenerator. onCreate must run
 * before onCreateDialog, because the dialog reads the loaded voltmeter. The text field is filled
 * with the current friendly name and hinted with the physical device name, or a default string
 * when that is null. The positive button stores the trimmed text as the friendly name and passes
 * the voltmeter to copyProfile; the negative button only closes.
 */
package com.gallarex.btbattery.ui.devices;

import app.databinding.EditTextBinding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;

import com.gallarex.btbattery.MainApplication;

import java.util.Optional;

import base.BaseDialogFragment;

import app.navigation.args.UpdateVoltmeterDialogFragmentArgs;

import app.ids.StringResourceIds;

public class UpdateVoltmeterDialogFragment extends BaseDialogFragment {
	private EditTextBinding binding;
	private ProfileService voltmeterController;
	private VoltmeterDevice voltmeter;

	public UpdateVoltmeterDialogFragment() {
	}

	// Stores the entered name when the positive button is pressed.
	private void handleDialogResult(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Trimming turns input such as " Boat " into "Boat", and input of only spaces into an
			// empty name.
			String newName = this.binding.editText.getText().toString().trim();
			this.voltmeter.setFriendlyName(newName);
			// The name is set first, so copyProfile receives the voltmeter that already holds the
			// new name.
			this.voltmeterController.copyProfile(this.voltmeter);
			dismiss();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateVoltmeterDialogFragmentArgs args = UpdateVoltmeterDialogFragmentArgs.fromBundle(requireArguments());
		this.voltmeterController = MainApplication.from(requireContext()).getReportGenerator();
		String voltmeterId = args.getVoltmeterId();
		Optional<VoltmeterDevice> profileOption = this.voltmeterController.findProfileByName(voltmeterId);
		if (profileOption.isPresent()) {
			this.voltmeter = (VoltmeterDevice)profileOption.get();
		} else {
			// A missing voltmeter fails fast here, so onCreateDialog never runs with a null field.
			throw new IllegalArgumentException("Voltmeter is missing: " + voltmeterId);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the binding here means it is valid only between onCreateDialog and
		// onDestroyView.
		this.binding = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.binding = EditTextBinding.inflate(LayoutInflater.from(requireContext()));
		String name = this.voltmeter.getPhysicalDevice().getName();
		this.binding.editText.setHint(name != null ? name : this.getString(StringResourceIds.defaultDeviceName));
		this.binding.editText.setText(this.voltmeter.getFriendlyName());
		return (new AlertDialog.Builder(requireContext())).setTitle(StringResourceIds.updateVoltmeterTitle).setView(this.binding.getRoot()).setPositiveButton(StringResourceIds.updateVoltmeterPositive, (dialog, which) -> {
			this.handleDialogResult(dialog, which);
		}).setNegativeButton(StringResourceIds.updateVoltmeterNegative, null).show();
	}
}
