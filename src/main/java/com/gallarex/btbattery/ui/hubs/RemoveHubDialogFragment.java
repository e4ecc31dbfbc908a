/*
 * Confirmation dialog for removing one hub. onCreate reads allSilenced, the result key and the hub
 * id, builds a presenter for that HubDeviceId through presenterFactory, and registers itself as
 * view and router. onCreateDialog then builds an AlertDialog whose texts depend on allSilenced.
 * The confirm button asks the presenter to remove the hub. When the presenter later calls refresh,
 * the dialog closes and posts an empty fragment result under the given key.
 */
package com.gallarex.btbattery.ui.hubs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.devices4.HubDetailPresenter;
import app.devices4.HubDetailPresenterView;
import app.hub.HubDeviceId;
import injection.RemoveHubDialogArgs;
import app.ids.StringResourceIds;

import java.util.Objects;

public class RemoveHubDialogFragment extends RemoveHubDialogHiltBase {

    // Fields
    private boolean allSilenced;
    private HubDetailPresenterView presenter;
    protected HubDetailPresenter.Factory presenterFactory;
    private String resultKey;

    // Methods
    private void onRemoveConfirmed(DialogInterface dialogInterface, int i) {
        // Both parameters are unused. AlertDialog dismisses itself after the click, and completion
        // is reported later through refresh.
        this.presenter.removeHub();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // onCreateDialog reads allSilenced to choose the dialog text, so it has to be set before the
        // dialog is built.
        RemoveHubDialogArgs args = RemoveHubDialogArgs.fromBundle(requireArguments());
        this.allSilenced = args.getAllSilenced();
        this.resultKey = args.getResultKey();
        this.presenter = this.presenterFactory.create(HubDeviceId.of(args.getHubId()));
        this.presenter.attachView(this);
        this.presenter.setRouter(this);
    }

    @Override
    public void onDestroyView() {
        // Mirrors the attach and setRouter in onCreate.
        this.presenter.detachView(this);
        this.presenter.removeRouter(this);
        super.onDestroyView();
    }

    /**
     * The presenter refreshes its view once the hub's devices are removed: the dialog is then done,
     * closes and tells the hub list.
     */
    @Override
    public void refresh() {
        close();
    }

    @Override
    public void close() {
        // The result is posted after super.close; the bundle is empty, so only the key carries
        // information.
        super.close();
        Bundle bundle = new Bundle();
        FragmentManager fragmentManager = getParentFragmentManager();
        // A dialog opened without a result key throws NullPointerException here, after super.close
        // has already run.
        Objects.requireNonNull(this.resultKey);
        fragmentManager.setFragmentResult(this.resultKey, bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        String title;
        String message;
        String confirm;
        String cancel;
        if (this.allSilenced) {
            title = getString(StringResourceIds.removeHubSilencedTitle);
            message = getString(StringResourceIds.removeHubSilencedMessage);
            confirm = getString(StringResourceIds.removeHubSilencedConfirm);
            cancel = getString(StringResourceIds.removeHubSilencedCancel);
        } else {
            title = getString(StringResourceIds.removeHubTitle);
            message = getString(StringResourceIds.removeHubMessage);
            confirm = getString(StringResourceIds.removeHubConfirm);
            cancel = getString(StringResourceIds.removeHubCancel);
        }
        // The cancel button has a null listener, so it only dismisses the dialog and never reaches
        // the presenter.
        return new AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
                .setPositiveButton(confirm, (dialogInterface, i) -> onRemoveConfirmed(dialogInterface, i))
                .setNegativeButton(cancel, null).show();
    }
}
