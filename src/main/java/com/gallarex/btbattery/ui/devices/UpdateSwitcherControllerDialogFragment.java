/*
 * Shows a rename dialog for one SwitcherController, looked up by the id in its navigation
 * arguments from the repository returned by getReadingStore. onCreate must run before
 * onCreateDialog, because the dialog reads the loaded switcher. The text field is filled with the
 * current friendly name and hinted with the physical device name, or a default string when that
 * name is null. The positive button stores the trimmed text as the friendly name and passes the
 * switcher to updateController; the negative button only closes the dialog.
 */
package com.gallarex.btbattery.ui.devices;

import app.databinding.EditTextBinding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import app.devices5.DeviceRepository;
import app.devices5.SwitcherController;

import com.gallarex.btbattery.MainApplication;

import java.util.Optional;

import base.BaseDialogFragment;

import app.navigation.args.UpdateSwitcherControllerDialogFragmentArgs;

import app.ids.StringResourceIds;

public class UpdateSwitcherControllerDialogFragment extends BaseDialogFragment {
	private EditTextBinding binding;
	private DeviceRepository switcherController;
	private SwitcherController switcher;

	public UpdateSwitcherControllerDialogFragment() {
	}

	// Stores the entered name when the positive button is pressed.
	private void handleDialogResult(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Trimming turns input such as "  Garage  " into "Garage", and input of only spaces
			// into an empty name.
			String newName = this.binding.editText.getText().toString().trim();
			this.switcher.setFriendlyName(newName);
			// The name is set on the object first, so updateController receives the switcher that
			// already holds the new name.
			this.switcherController.updateController(this.switcher);
			dismiss();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateSwitcherControllerDialogFragmentArgs args = UpdateSwitcherControllerDialogFragmentArgs.fromBundle(requireArguments());
		this.switcherController = MainApplication.from(requireContext()).getReadingStore();
		String switcherId = args.getSwitcherControllerId();
		Optional<SwitcherController> profileOption = this.switcherController.findSwitcherFor(switcherId);
		if (profileOption.isPresent()) {
			this.switcher = (SwitcherController)profileOption.get();
		} else {
			// An unknown id fails fast here, so onCreateDialog never runs with a null switcher.
			throw new IllegalArgumentException("Switcher is missing: " + switcherId);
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
		String name = this.switcher.getPhysicalDevice().getName();
		this.binding.editText.setHint(name != null ? name : this.getString(StringResourceIds.defaultDeviceName));
		this.binding.editText.setText(this.switcher.getFriendlyName());
		return (new AlertDialog.Builder(requireContext())).setTitle(StringResourceIds.updateSwitcherTitle).setView(this.binding.getRoot()).setPositiveButton(StringResourceIds.updateSwitcherPositive, (dialog, which) -> {
			this.handleDialogResult(dialog, which);
		}).setNegativeButton(StringResourceIds.updateSwitcherNegative, null).show();
	}
}
