/*
 * Renames a group through a PeldevikGroupPresenter built from getNotificationRegistry and the
 * group id argument, with this fragment registered as its router and view. The presenter must
 * deliver the group through showAssignedGroup before onCreateDialog prefills the name field. A
 * TextWatcher disables the positive button while the trimmed name is empty, and a positive click
 * sends the name to renamePeldevik. Registration lasts until onDestroy; the binding and dialog
 * references are cleared in onDestroyView.
 */
package com.gallarex.btbattery.ui.devices;

import app.databinding.EditTextBinding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.MainApplication;

import app.device3.PeldevikGroupAssignView;
import app.device3.PeldevikGroupPresenter;
import app.device3.PeldevikRenameView;

import app.braromex.PeldevikGroup;

import base.BaseDialogFragment;

import app.navigation.args.UpdatePeldevikGroupDialogFragmentArgs;

import app.ids.StringResourceIds;

public final class UpdatePeldevikGroupDialogFragment extends BaseDialogFragment implements PeldevikGroupAssignView {
    /**
     * Set once by showAssignedGroup and read only in onCreateDialog, where a null value throws.
     */
    private PeldevikGroup group;
    private EditTextBinding binding;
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
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!name.isEmpty());
        }
    };
    private PeldevikRenameView presenter;
    private void saveName(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The name is sent untrimmed, unlike the trimmed copy the watcher checks, so
            // surrounding spaces reach renamePeldevik.
            String name = this.binding.editText.getText().toString();
            this.presenter.renamePeldevik(name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdatePeldevikGroupDialogFragmentArgs args = UpdatePeldevikGroupDialogFragmentArgs.fromBundle(this.requireArguments());
        MainApplication app = MainApplication.from(this.requireContext());
        this.presenter = new PeldevikGroupPresenter(app.getNotificationRegistry(), args.getGroupId());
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
    public void showAssignedGroup(PeldevikGroup peldevikGroup) {
        // Throws once a dialog exists, because the form is filled only when it is built.
        if (this.getDialog() != null) {
            throw new IllegalStateException("Dialog has already been created");
        }
        this.group = peldevikGroup;

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
        this.binding = EditTextBinding.inflate(layoutInflater, null, false);
        this.binding.editText.setHint(StringResourceIds.groupNameHint);
        this.binding.editText.setText(this.group.getName());
        // Added after setText, so the prefill does not trigger the watcher and the button starts
        // enabled.
        this.binding.editText.addTextChangedListener(this.nameWatcher);
        // A plain DialogInterface listener, so the dialog closes after saveName runs.
        this.alertDialog = new AlertDialog.Builder(this.requireContext()).setTitle(StringResourceIds.updateGroupTitle).setView(this.binding.getRoot()).setPositiveButton(StringResourceIds.updateGroupPositive, (dialog, which) -> this.saveName(dialog, which)).setNegativeButton(StringResourceIds.updateGroupNegative, null).show();
        return this.alertDialog;
    }
}
