/*
 * Lists the Peldevik groups available for a set of Peldevik ids and hands the tapped entry to a
 * PeldevikPresenter built from the application's notification registry. onCreate registers this
 * fragment as the presenter's view and router, and onDestroy removes both. showGroupList must
 * supply the groups before onCreateDialog builds the items, since it throws once a dialog exists.
 * When showGroups is called with ids, the fragment dismisses itself and posts navigation carrying
 * those ids 100 ms later. showPeldevikGroup instead shows a confirmation alert naming the group.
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

import app.navigation.args.ChooseGroupForPeldevikDialogFragmentArgs;
import app.navigation.args.ChooseGroupForPeldevikDirections;
import app.ids.ActionFactory;
import app.ids.StringResourceIds;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import navigation.events.Navigator;
import app.device3.PeldevikGroupView;
import app.device3.PeldevikGroupsView;
import app.device3.PeldevikPresenter;
import app.device3.PeldevikView;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import base.BaseDialogFragment;

/**
 * Dialog listing Peldevik groups behind a leading none entry. Position 0 calls refreshGroups, and
 * any other position calls showPeldevik with that group.
 */
public class ChooseGroupForPeldevikDialogFragment extends BaseDialogFragment implements PeldevikGroupsView, PeldevikGroupView {

    /**
     * Created in onCreate and unregistered as router and view in onDestroy.
     */
    private PeldevikView presenter;
    /**
     * Groups in item order after the none entry; empty until showGroupList, so an early dialog
     * would list only none.
     */
    private List<PeldevikGroup> moonrays = Collections.emptyList();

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

    private void onPeldevikSelected(final DialogInterface aDialog, final int aWhichButton) {
        if (aWhichButton == 0) {
            final PeldevikView mutableContract = presenter;
            mutableContract.refreshGroups();
        } else {
            // With two groups the items are none, X and Y, so position 1 gives moonrays.get(0) and
            // position 2 gives moonrays.get(1).
            final PeldevikGroup peldevik = moonrays.get(aWhichButton - 1);
            final PeldevikView mutableContract = presenter;
            mutableContract.showPeldevik(peldevik);
        }
    }

    /**
     * Static so the delayed task in showGroups holds only the navigator and the action, not this
     * fragment.
     */
    private static void notifyResult(final Navigator aNavigator, final ActionFactory.ActionCreateGroupForMoonrays aDirection) {
        aNavigator.setRoute(aDirection);
    }

    @Override
    public void showPeldevikGroup(final PeldevikGroup aGroup, final Collection<PeldevikController> aControllers) {
        final String message;
        // One controller gives a message with its display name and the group name; zero or several
        // fall back to the count message naming only the group.
        if (aControllers.size() == 1) {
            final PeldevikController controller = Iterables.getOnlyElement(aControllers);
            message = getString(StringResourceIds.peldevik_assigned_, controller.getDisplayName(), aGroup.getName());
        } else {
            message = getString(StringResourceIds.peldevik_count_assigned_, aGroup.getName());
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
        final ChooseGroupForPeldevikDialogFragmentArgs args = ChooseGroupForPeldevikDialogFragmentArgs.fromBundle(arguments);
        final MainApplication application = MainApplication.from(requireContext());

        // The Peldevik ids from the arguments are wrapped as a list for the presenter.
        presenter = new PeldevikPresenter(application.getNotificationRegistry(), Arrays.asList(args.getPeldevikIds()));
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
    public void showGroupList(final Collection<PeldevikGroup> moonrays) {
        // The parameter shadows the field, hence the this. qualifier; the copy keeps item
        // positions stable against changes to the passed collection.
        this.moonrays = Lists.newArrayList(moonrays);
        // Items are fixed once the dialog is built, so a list arriving later is rejected.
        if (getDialog() != null) {
            throw new IllegalStateException("Dialog has already been created");
        }
    }

    @Override
    public void showGroups(final Collection<String> aGroups) {
        // The generated navigation action takes the ids as an array.
        final String[] ids = Iterables.toArray(aGroups, String.class);
        final ActionFactory.ActionCreateGroupForMoonrays direction =
                ChooseGroupForPeldevikDirections.actionChooseGroupForPeldevik(ids);
        // Fetched before dismiss so the posted task needs nothing from the fragment when it runs.
        final Navigator navigator = getNavigator();
        // Navigate shortly after this dialog has been dismissed
        new Handler().postDelayed(() -> notifyResult(navigator, direction), 100);
        // Dismisses at once; the Handler built with no argument uses the calling thread's looper,
        // and navigation runs 100 ms later.
        dismiss();
    }

    /*
     * Dialog
     */

    @Override
    public Dialog onCreateDialog(final Bundle aSavedInstance) {
        // Names follow the order of moonrays; groups X and Y give X, Y, which becomes none, X, Y
        // after the insert below.
        final List<String> names = Lists.newArrayList(Iterables.transform(moonrays, PeldevikGroup::getName));
        // The none entry is inserted at position 0, which is the offset that onPeldevikSelected
        // subtracts.
        names.add(0, getString(StringResourceIds.none));
        // The negative button has no listener and only closes the dialog; tapped items go to
        // onPeldevikSelected.
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(StringResourceIds.select_group)
                .setNegativeButton(StringResourceIds.group_commission, null)
                .setItems(Iterables.toArray(names, String.class), this::onPeldevikSelected)
                .create();
    }

}
