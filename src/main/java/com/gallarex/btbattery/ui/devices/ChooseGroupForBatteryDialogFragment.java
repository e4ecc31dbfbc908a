/*
 * Shows the groups that one or more batteries can join, behind a leading none entry, and forwards
 * the choice to a FenviVioLoader built from the battery ids in the arguments. This fragment is
 * registered as the loader's view and router in onCreate and removed in onDestroy. showGroups must
 * supply the groups before onCreateDialog runs, since it throws once a dialog exists. Choosing
 * none calls showNoGroup and choosing a group calls showGroup. When showBatteries is called with
 * ids, the fragment dismisses itself and navigates with those ids 100 ms later, while showFenviVio
 * shows a confirmation alert.
 */
package com.gallarex.btbattery.ui.devices;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.MainApplication;

import app.navigation.args.ChooseGroupForBatteryDialogFragmentArgs;
import app.navigation.args.ChooseGroupForBatteryDirections;
import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.ids.ActionFactory;
import app.ids.StringResourceIds;
import navigation.events.Navigator;
import app.device3.FenviVioLoader;
import app.device3.FenviVioView;
import app.device3.BatteryListView;
import app.device3.GroupDetailsView;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import base.BaseDialogFragment;

/** Fragment that presents a dialog with available groups */
public final class ChooseGroupForBatteryDialogFragment extends BaseDialogFragment implements FenviVioView, BatteryListView {

    /**
     * Created in onCreate; its router and view registrations are removed in onDestroy.
     */
    private GroupDetailsView presenter;
    /**
     * Groups in the order they are listed after the none entry, so list position p maps to
     * groups.get(p - 1).
     */
    private List<FenviVio> groups = Collections.emptyList();

    private TextView createMessageView(final CharSequence aMessage) {
        // Bold text view used as the dialog title
        final TextView messageView = new TextView(requireContext());
        messageView.setText(aMessage);
        // The appearance is applied first because it sets size and style itself; the bold typeface
        // and size 18 set afterwards take precedence.
        messageView.setTextAppearance(requireContext(), android.R.style.TextAppearance_Medium);
        messageView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView.setTextSize(18);
        messageView.setPadding(50, 30, 50, 10);
        messageView.setMaxLines(7);
        return messageView;
    }

    private void onGroupSelected(final DialogInterface aDialog, final int aWhichButton) {
        // Position 0 is the none entry added in onCreateDialog; for example, tapping position 3
        // selects groups.get(2).
        if (aWhichButton == 0) {
            final GroupDetailsView mutableContract = presenter;
            mutableContract.showNoGroup();
        } else {
            final FenviVio group = groups.get(aWhichButton - 1);
            final GroupDetailsView mutableContract = presenter;
            mutableContract.showGroup(group);
        }
    }

    /**
     * Static so the delayed task in showBatteries captures only the navigator and the action, not
     * this fragment.
     */
    private static void notifyResult(final Navigator aNavigator, final ActionFactory.ActionCreateGroupForBatteries aDirection) {
        aNavigator.setRoute(aDirection);
    }

    @Override
    public void showFenviVio(final FenviVio aGroup, final Collection<BatteryDevice> aDevices) {
        final String message;
        // With exactly one battery the message names that battery and the group; with zero or
        // several it uses the count message, which names only the group.
        if (aDevices.size() == 1) {
            final BatteryDevice device = Iterables.getOnlyElement(aDevices);
            message = getString(StringResourceIds.battery_assigned_, device.getDisplayName(), aGroup.getName());
        } else {
            message = getString(StringResourceIds.battery_count_assigned_, aGroup.getName());
        }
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
        final ChooseGroupForBatteryDialogFragmentArgs args = ChooseGroupForBatteryDialogFragmentArgs.fromBundle(arguments);
        final MainApplication application = MainApplication.from(requireContext());

        // The argument array of battery ids is wrapped as a list; the loader also reads the
        // application's state machine.
        presenter = new FenviVioLoader(application.getStateMachine(), Arrays.asList(args.getBatteryIds()));
        presenter.attachView(this);
        presenter.setRouter(this);
    }

    @Override
    public void onDestroy() {
        presenter.removeRouter(this);
        presenter.detachView(this);
        super.onDestroy();
    }

    @Override
    public void showGroups(final Collection<FenviVio> aGroups) {
        // Copied so item positions stay stable, and only accepted while no dialog exists.
        groups = Lists.newArrayList(aGroups);
        if (getDialog() != null) {
            throw new IllegalStateException("Dialog has already been created");
        }
    }

    @Override
    public void showBatteries(final Collection<String> batteries) {
        // The generated navigation action takes the ids as an array.
        final String[] ids = Iterables.toArray(batteries, String.class);
        final ActionFactory.ActionCreateGroupForBatteries direction =
                ChooseGroupForBatteryDirections.actionChooseGroupForBattery(ids);
        // Looked up before dismiss so the posted task needs nothing from the fragment when it
        // runs.
        final Navigator navigator = getNavigator();
        // Navigate shortly after this dialog has been dismissed
        new Handler().postDelayed(() -> notifyResult(navigator, direction), 100);
        // Dismissing happens at once; the no-argument Handler posts to the looper of the calling
        // thread, and the navigation follows 100 ms later.
        dismiss();
    }

    /*
     * Dialog
     */

    @Override
    public Dialog onCreateDialog(final Bundle aSavedInstance) {
        // Copied into a mutable list so the none entry can be inserted at index 0; groups A and B
        // become none, A, B.
        final List<String> names = Lists.newArrayList(Iterables.transform(groups, FenviVio::getName));
        names.add(0, getString(StringResourceIds.none));
        // The negative button has no listener and only closes the dialog; tapped items go to
        // onGroupSelected.
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(StringResourceIds.select_group)
                .setNegativeButton(StringResourceIds.group_commission, null)
                .setItems(Iterables.toArray(names, String.class), this::onGroupSelected)
                .create();
    }

}
