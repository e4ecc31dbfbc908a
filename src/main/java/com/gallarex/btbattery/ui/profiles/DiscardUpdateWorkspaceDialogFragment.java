/*
 * Asks the user to confirm discarding an update and, on confirm, reports it as a fragment result.
 * onCreate reads the result key from the arguments. The positive button dismisses the dialog and
 * posts an empty Bundle under that key to the parent fragment manager, where a listener registered
 * for the same key can react.
 */
package com.gallarex.btbattery.ui.profiles;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.ui.args.DiscardUpdateWorkspaceDialogFragmentArgs;

import base.BaseDialogFragment;

import app.ids.StringResourceIds;

public class DiscardUpdateWorkspaceDialogFragment extends BaseDialogFragment {
    private String workspaceId;

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        // With no result key, nothing is dismissed or posted here.
        if (workspaceId == null) {
            return;
        }

        dismiss();

        // The result carries no data; its arrival under the key is the whole signal.
        Bundle result = new Bundle();
        getParentFragmentManager().setFragmentResult(workspaceId, result);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringResourceIds.discard_update_title)
                .setMessage(StringResourceIds.discard_update_message)
                .setPositiveButton(StringResourceIds.discard_update_confirm,
                        (dialog, which) ->  {
                            onDiscardConfirmed(dialog, which);
                        })
                .setNegativeButton(StringResourceIds.discard_update_cancel, null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DiscardUpdateWorkspaceDialogFragmentArgs args = DiscardUpdateWorkspaceDialogFragmentArgs.fromBundle(requireArguments());
        workspaceId = args.getResultKey();
    }
}
