/*
 * Shows an alert with a message and two buttons. Only the positive button acts: it calls onStop on
 * the injected DeviceCallbacks. The negative button has no listener, so it only closes the dialog.
 * The built dialog is kept in alertDialog and dropped in onDestroyView.
 */
package com.gallarex.btbattery.ui.devices;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.ids.StringResourceIds;

import com.gallarex.btbattery.services.realtime_data.DeviceCallbacks;

import javax.inject.Inject;

/**
 * Dialog fragment that is shown when no network is available.
 */
public final class NoNetworkDialogFragment extends NoNetworkDialogHiltBase {
    private AlertDialog alertDialog;
    @Inject
    protected DeviceCallbacks realtimeData;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.alertDialog = null;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return this.alertDialog = new AlertDialog.Builder(this.requireContext()).setMessage(this.getString(StringResourceIds.noNetworkMessage)).setNegativeButton(this.getString(StringResourceIds.noNetworkNegative), null).setPositiveButton(this.getString(StringResourceIds.noNetworkPositive), (dialog, which) -> {
            this.realtimeData.onStop();
            }).create();
    }
}
