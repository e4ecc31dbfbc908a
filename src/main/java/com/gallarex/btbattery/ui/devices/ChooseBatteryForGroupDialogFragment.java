/*
 * Shows a list of batteries that can join one group and passes the tapped battery to a
 * BatteryAssignmentPresenter. onCreate builds the presenter from the group id in the fragment
 * arguments and registers this fragment as both its view and its router, and onDestroy unregisters
 * it. The battery list must arrive through showEligibleBatteries before the dialog is built,
 * because that method throws once getDialog returns a dialog. onCreateDialog turns the stored list
 * into display names in the same order, so an item position indexes batteries directly, and
 * showBatteryAssigned reports an assignment in a separate OK alert.
 */
package com.gallarex.btbattery.ui.devices;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.MainApplication;

import app.navigation.args.ChooseBatteryForGroupDialogFragmentArgs;
import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.ids.StringResourceIds;
import app.device3.BatteryAssignmentContract;
import app.device3.BatteryAssignmentNavigator;
import app.device3.BatteryAssignmentPresenter;
import app.device3.BatteryAssignmentView;

import com.google.common.collect.Lists;


import java.util.Collection;
import java.util.Collections;
import java.util.List;

import base.BaseDialogFragment;

/** Fragment that presents a dialog with available batteries */
public final class ChooseBatteryForGroupDialogFragment extends BaseDialogFragment implements BatteryAssignmentView, BatteryAssignmentNavigator {

    /**
     * Created in onCreate with this fragment attached as view and router, and detached again in
     * onDestroy.
     */
    private BatteryAssignmentContract presenter;
    /**
     * Starts empty, so a dialog built before showEligibleBatteries has no items; it is replaced by
     * a copy of the presenter's collection.
     */
    private List<BatteryDevice> batteries = Collections.emptyList();

    private TextView createMessageView(final CharSequence aMessage) {
        // Bold text view used as the dialog title
        final TextView messageView = new TextView(requireContext());
        messageView.setText(aMessage);
        // The appearance is applied first because it sets size and style itself; the bold typeface
        // and size 18 set afterwards take precedence over it.
        messageView.setTextAppearance(requireContext(), android.R.style.TextAppearance_Medium);
        messageView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView.setTextSize(18);
        messageView.setPadding(50, 30, 50, 10);
        messageView.setMaxLines(7);
        return messageView;
    }

    private void onBatterySelected(final DialogInterface aDialog, final int aWhichButton) {
        // aWhichButton is the tapped item position, and the items were built from batteries in the
        // same order, so position 2 selects batteries.get(2).
        final BatteryDevice battery = batteries.get(aWhichButton);
        final BatteryAssignmentContract mutableContract = presenter;
        mutableContract.assignBatteryToGroup(battery);
    }

    @Override
    public void showBatteryAssigned(final FenviVio aGroup, final BatteryDevice aDevice) {
        // The format string receives the battery's display name first and the group's name second.
        final String message = getString(StringResourceIds.battery_assigned_to_group_, aDevice.getDisplayName(), aGroup.getName());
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
        final ChooseBatteryForGroupDialogFragmentArgs args = ChooseBatteryForGroupDialogFragmentArgs.fromBundle(arguments);
        final MainApplication application = MainApplication.from(requireContext());

        // The presenter reads the application's state machine and cache manager and is scoped to
        // the group id from the navigation arguments.
        presenter = new BatteryAssignmentPresenter(application.getStateMachine(), application.getCacheManager(), args.getGroupId());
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
    public void showEligibleBatteries(final Collection<BatteryDevice> aBatteries) {
        // Copied into a new list so later changes to the passed collection cannot shift the
        // positions onBatterySelected relies on.
        batteries = Lists.newArrayList(aBatteries);
        // Items are fixed when onCreateDialog builds them, so a list arriving after that is
        // rejected instead of silently not shown.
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
        final String[] memberNames = batteries.stream()
                .map(BatteryDevice::getDisplayName)
                .toArray(ChooseBatteryForGroupDialogFragment::createStringArray);

        // The negative button has no listener, so it only closes the dialog; a tapped item goes to
        // onBatterySelected.
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(StringResourceIds.choose_battery)
                .setNegativeButton(StringResourceIds.commission, null)
                .setItems(memberNames, this::onBatterySelected)
                .create();
    }

}
