/*
 * Confirms removal of one workspace profile through a presenter. onCreate builds the presenter
 * from the profile id in the arguments and attaches this fragment as both view and router. render
 * stores the state whose name the dialog message shows, the positive button calls confirmRemoval,
 * and dismissDialog closes the dialog when asked. Progress, message and error calls are ignored.
 */
package com.gallarex.btbattery.ui.profiles;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import app.ui.args.RemoveWorkspaceProfileDialogFragmentArgs;

import com.gallarex.btbattery.MainApplication;

import app.ids.StringResourceIds;

import presenter.ViewContract;

import app.workspace.profiles.RemoveWorkspaceProfileActions;
import app.workspace.profiles.RemoveWorkspaceProfilePresenter;
import app.workspace.profiles.RemoveWorkspaceProfileView;
import app.workspace.profiles.RemoveWorkspaceProfileViewState;

public class RemoveWorkspaceProfileDialogFragment extends DialogFragment implements RemoveWorkspaceProfileView, ViewContract {
    /**
     * Latest state from render; onCreateDialog reads its name, so render must have run before the
     * dialog is built.
     */
    private RemoveWorkspaceProfileViewState view;
    private RemoveWorkspaceProfileActions presenter;
    /**
     * Kept so dismissDialog can close it; null until onCreateDialog has run.
     */
    private AlertDialog dialog;

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        presenter.confirmRemoval();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The name is HTML-escaped before going into a string that fromHtml parses, so characters
        // such as < or & in a profile name show as text instead of markup.
        final String name = TextUtils.htmlEncode(view.getName());
        final String formatted = getString(StringResourceIds.remove_profile_message, name);

        dialog = new AlertDialog.Builder(requireContext())
                .setTitle(StringResourceIds.remove_profile_title)
                .setMessage(HtmlCompat.fromHtml(formatted, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(StringResourceIds.remove_profile_confirm,
                (dialog, which) -> {
                    onDeleteConfirmed(dialog, which);
                })
                .setNegativeButton(StringResourceIds.remove_profile_cancel, null)
                .create();

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MainApplication application = MainApplication.from(requireContext());
        final RemoveWorkspaceProfileDialogFragmentArgs args = RemoveWorkspaceProfileDialogFragmentArgs.fromBundle(requireArguments());

        presenter = new RemoveWorkspaceProfilePresenter(args.getWorkspaceProfileId().getId(),
                application.getSyncManager());
        presenter.attachView(this);
        presenter.setRouter(this);
    }

    @Override
    public void dismissDialog() {
        // A dismiss request that comes before the dialog exists is ignored.
        if (dialog == null) {
            return;
        }

        dialog.dismiss();
    }

    @Override
    public void render(RemoveWorkspaceProfileViewState viewModel) {
        view = viewModel;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showMessage(String text) {

    }

    @Override
    public void showError(Throwable throwable) {

    }
}
