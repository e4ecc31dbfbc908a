/*
 * Edits a group's name, circuit type and status notification switch. onCreate builds a
 * FenviVioPresenter from the application's state machine and the group id argument, and registers
 * this fragment as its router and view. The presenter must deliver the group through
 * showFenviVioDetail before onCreateDialog prefills the form. A TextWatcher disables the positive
 * button while the trimmed name is empty, and a positive click sends the values to savePeldevik.
 * Registration lasts until onDestroy, while the view-bound fields are cleared in onDestroyView.
 */
package com.gallarex.btbattery.ui.devices;

import app.databinding.RadioGroupBinding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.MainApplication;

import app.device3.FenviVioDetailView;
import app.device3.FenviVioPresenter;
import app.device3.PeldevikSaveView;

import base.BaseDialogFragment;

import app.battery2.FenviVio;
import app.battery2.CircuitType;

import app.navigation.args.UpdateGroupDialogFragmentArgs;

import app.ids.ResourceIdsC;
import app.ids.StringResourceIds;

public final class UpdateGroupDialogFragment extends BaseDialogFragment implements FenviVioDetailView {
    /**
     * Set once by showFenviVioDetail and read only in onCreateDialog.
     */
    private FenviVio group;
    private RadioGroupBinding binding;
    private AlertDialog alertDialog;
    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // alertDialog is null before onCreateDialog assigns it and again after onDestroyView clears it.
            if (alertDialog == null) {
                return;
            }
            String name = editable.toString().trim();
            // Enablement follows every edit; an all-space name counts as empty.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!name.isEmpty());
        }
    };
    private PeldevikSaveView presenter;
    private void saveGroup(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The name is sent untrimmed, unlike the trimmed text the watcher checks.
            String name = this.binding.editText.getText().toString();
            // Any checked id other than parallelOption becomes Serial, including -1 when nothing
            // is checked.
            CircuitType circuitType = this.binding.radioGroup.getCheckedRadioButtonId() == ResourceIdsC.parallelOption ? CircuitType.Parallel : CircuitType.Serial;
            this.presenter.savePeldevik(name, circuitType, this.binding.toggle.isChecked());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateGroupDialogFragmentArgs args = UpdateGroupDialogFragmentArgs.fromBundle(this.requireArguments());
        MainApplication app = MainApplication.from(this.requireContext());
        this.presenter = new FenviVioPresenter(app.getStateMachine(), args.getGroupId());
        this.presenter.setRouter(this);
        this.presenter.attachView(this);
    }
    @Override
    public void onDestroy() {
        // Unregistered in reverse order of the registration in onCreate.
        this.presenter.detachView(this);
        this.presenter.removeRouter(this);
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.alertDialog = null;
        this.binding = null;
    }
    @Override
    public void showFenviVioDetail(FenviVio fenviVio) {
        if (this.getDialog() != null) {
            // Throws once a dialog exists, because later data would not reach the already built
            // form.
            throw new IllegalStateException("Dialog has already been created");
        }
        this.group = fenviVio;

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
        this.binding = RadioGroupBinding.inflate(layoutInflater, null, false);
        this.binding.editText.setHint(StringResourceIds.groupNameHint);
        // group must already be set by showFenviVioDetail; otherwise this call throws.
        this.binding.editText.setText(this.group.getName());
        // Added after setText, so the prefill does not run the watcher and the button starts
        // enabled even for an empty stored name.
        this.binding.editText.addTextChangedListener(this.nameWatcher);
        this.binding.toggle.setChecked(this.group.isStatusNotificationEnabled());
        // Serial checks serialOption; any other circuit type checks parallelOption.
        int checkedId = this.group.getCircuitType() == CircuitType.Serial ? ResourceIdsC.serialOption : ResourceIdsC.parallelOption;
        this.binding.radioGroup.check(checkedId);
        // A plain DialogInterface listener, so the dialog closes after saveGroup runs.
        this.alertDialog = new AlertDialog.Builder(this.requireContext()).setTitle(StringResourceIds.updateGroupTitle).setView(this.binding.getRoot()).setPositiveButton(StringResourceIds.updateGroupPositive, (dialog, which) -> this.saveGroup(dialog, which)).setNegativeButton(StringResourceIds.updateGroupNegative, null).show();
        return this.alertDialog;
    }
}
