/*
 * Lists the Peldevik controllers that can be added to one group and passes the tapped controller
 * to a PeldevikListPresenter built from the notification registry, cache manager and group id in
 * the arguments. This fragment is the presenter's view and router from onCreate until onDestroy.
 * showMoonrays must supply the controllers before onCreateDialog runs, since it throws once a
 * dialog exists. The dialog lists their display names in the same order, so an item position
 * indexes the list directly. showPeldevikAssigned reports an assignment in a separate OK alert.
 */
package com.gallarex.btbattery.ui.devices;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.MainApplication;

import app.navigation.args.ChoosePeldevikForGroupDialogFragmentArgs;
import app.ids.StringResourceIds;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import app.device3.PeldevikAddView;
import app.device3.PeldevikAssignView;
import app.device3.PeldevikDoneView;
import app.device3.PeldevikListPresenter;

import com.google.common.collect.Lists;


import java.util.Collection;
import java.util.Collections;
import java.util.List;

import base.BaseDialogFragment;

/** Fragment that presents a dialog with available Moonrays */
public final class ChoosePeldevikForGroupDialogFragment extends BaseDialogFragment implements PeldevikAssignView, PeldevikDoneView {

    /**
     * Created in onCreate and detached as view and router in onDestroy.
     */
    private PeldevikAddView presenter;
    /**
     * Controllers in item order; empty until showMoonrays, so an early dialog has no items.
     */
    private List<PeldevikController> groups = Collections.emptyList();

    private TextView createMessageView(final CharSequence aMessage) {
        // Bold text view used as the dialog title
        final TextView messageView = new TextView(requireContext());
        messageView.setText(aMessage);
        messageView.setTextAppearance(requireContext(), android.R.style.TextAppearance_Medium);
        // The appearance is applied first because it sets size and style itself; the bold typeface
        // and size 18 set afterwards take precedence.
        messageView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView.setTextSize(18);
        messageView.setPadding(50, 30, 50, 10);
        messageView.setMaxLines(7);
        return messageView;
    }

    private void onGroupSelected(final DialogInterface aDialog, final int aWhichButton) {
        // No offset is applied, since onCreateDialog adds no extra entry: position 0 is the first
        // controller.
        final PeldevikController peldevik = groups.get(aWhichButton);
        final PeldevikAddView mutableContract = presenter;
        mutableContract.addPeldevik(peldevik);
    }

    @Override
    public void showPeldevikAssigned(final PeldevikGroup aGroup, final PeldevikController aController) {
        // The format string receives the controller's display name first and the group name
        // second.
        final String message = getString(StringResourceIds.peldevik_assigned_, aController.getDisplayName(), aGroup.getName());
        final TextView messageView = createMessageView(message);
        new AlertDialog.Builder(requireContext(), getTheme())
                .setCustomTitle(messageView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /*
     * Lifecycle
     */

    @Override
    public void onCreate(final Bundle aSavedInstance) {
        super.onCreate(aSavedInstance);
        final Bundle arguments = requireArguments();
        final ChoosePeldevikForGroupDialogFragmentArgs args = ChoosePeldevikForGroupDialogFragmentArgs.fromBundle(arguments);
        final MainApplication application = MainApplication.from(requireContext());

        // The presenter is scoped to the group id from the navigation arguments.
        presenter = new PeldevikListPresenter(application.getNotificationRegistry(), application.getCacheManager(), args.getGroupId());
        presenter.attachView(this);
        presenter.setRouter(this);
    }

    @Override
    public void onDestroy() {
        presenter.detachView(this);
        presenter.removeRouter(this);
        super.onDestroy();
    }

    @Override
    public void showMoonrays(final Collection<PeldevikController> aGroups) {
        // Copied so later changes to the passed collection cannot move item positions.
        groups = Lists.newArrayList(aGroups);
        // Items are fixed once the dialog exists, so a later list is rejected.
        if (getDialog() != null) {
            throw new IllegalStateException("Dialog has already been created");
        }
    }

    /*
     * Dialog
     */

    private static String[] createStringArray(int size) {
        // Array generator for Stream.toArray: it receives the element count and returns a String
        // array of that length.
        return new String[size];
    }

    @Override
    public Dialog onCreateDialog(final Bundle aSavedInstance) {
        final String[] memberNames = groups.stream()
                .map(PeldevikController::getDisplayName)
                .toArray(ChoosePeldevikForGroupDialogFragment::createStringArray);

        // The negative button has no listener and only closes the dialog; tapped items go to
        // onGroupSelected.
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(StringResourceIds.choose_peldevik)
                .setNegativeButton(StringResourceIds.peldevik_commission, null)
                .setItems(memberNames, this::onGroupSelected)
                .create();
    }

}
