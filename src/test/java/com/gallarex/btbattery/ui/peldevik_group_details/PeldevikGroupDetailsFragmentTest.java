/*
 * Drives the running app under Robolectric to check charge-controller groups end to end. Each test
 * stores controllers, and sometimes a group, straight into the ControllerStore. It then works the
 * dialogs and menus and reads the store back for names and members. The helpers wait on the main
 * looper after each tap, idling a full second before a navigation, and read the latest dialog
 * shown, so each step sees what the one before has finished.
 */
package com.gallarex.btbattery.ui.peldevik_group_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.braromex.PeldevikGroup;

import com.gallarex.btbattery.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainScreen;

/**
 * Charge-controller groups in the running app: a group made from chosen controllers through the
 * choose-group and create-group dialogs, a controller put into an existing group, and the group
 * screen with its members, its rename dialog and its add-controller dialog, and a member selected
 * there edited or removed from the group under items titled so.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldevikGroupDetailsFragmentTest {

    /**
     * Set at the start of each test, by MainScreen.start directly or through roofOfNorthAndSouth;
     * storedController and onlyGroup read it, so neither may run before.
     */
    private MainScreen screen;

    /** Starts the app with the group "Roof" (group-1) of North and South; returns North's id. */
    private String roofOfNorthAndSouth() {
        // The group is stored before its controllers, and each rename with "group-1" is the call
        // that places a controller in it, as the member lists the tests assert show.
        screen = MainScreen.start();
        ControllerStore controllers = screen.app.getNotificationRegistry();
        controllers.updateStatus(PeldevikGroup.newBuilder().setIdentifier("group-1").setName("Roof").build());
        String north = storedController("North", "00:11:22:33:44:01");
        controllers.rename(north, "group-1");
        controllers.rename(storedController("South", "00:11:22:33:44:02"), "group-1");
        return north;
    }

    /**
     * Stores a controller with the given name and Bluetooth address and returns the logical id the
     * store reports, which is the id that navigation arguments and group calls use afterwards.
     */
    private String storedController(String name, String address) {
        return screen.app.getNotificationRegistry().withSettings(PeldevikController.builder().identifier("").friendlyName(name)
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress(address)
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build()).getLogicalId();
    }

    /**
     * Fails unless the store lists exactly one entry, so a step that made a second group instead
     * of joining the first shows up here.
     */
    private PeldevikGroup onlyGroup() {
        Collection<?> groups = screen.app.getNotificationRegistry().listEntries();
        assertEquals(1, groups.size());
        return (PeldevikGroup) groups.iterator().next();
    }

    /**
     * Names are sorted so an assertion holds whatever order the group keeps them in; for example
     * North, South and East read back as East, North, South.
     */
    private static List<String> members(PeldevikGroup group) {
        return ((Collection<?>) group.getMoonrays()).stream().map(c -> ((PeldevikController) c).getFriendlyName())
                .sorted().collect(Collectors.toList());
    }

    /**
     * Queued main-looper work runs first, so a dialog opened by the last tap is showing before the
     * latest one is taken.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a row of the latest dialog's list, passing the row number as both position and id.
     */
    private static void choose(int item) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getChildAt(item), item, item);
        // The app's navigator lets a move through only a second after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Types into the dialog's editText field, confirms with the positive button and lets the
     * result settle.
     */
    private static void enter(String text) {
        ((EditText) dialog().findViewById(R.id.editText)).setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The controllers reach the choose-group dialog as the "peldevik_ids" string array.
     */
    private void chooseGroupFor(String... controllers) {
        Bundle args = new Bundle();
        args.putStringArray("peldevik_ids", controllers);
        screen.nav().navigate(R.id.chooseGroupForPeldevikDialogFragment, args);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aGroupIsMadeOfChosenControllersAndAnotherJoinsIt() {
        screen = MainScreen.start();
        String north = storedController("North", "00:11:22:33:44:01");
        String south = storedController("South", "00:11:22:33:44:02");
        String east = storedController("East", "00:11:22:33:44:03");

        // North and South go in together, so one new group gets both of them.
        chooseGroupFor(north, south);
        // The first row makes a new group.
        choose(0);
        // A blank name can't make a group.
        ((EditText) dialog().findViewById(R.id.editText)).setText("  ");
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        enter("Roof");
        assertEquals("Roof", onlyGroup().getName());
        assertEquals(List.of("North", "South"), members(onlyGroup()));

        chooseGroupFor(east);
        // Row 1 is the group made above; row 0 would make another group, and onlyGroup would then
        // fail.
        choose(1);
        assertEquals(List.of("East", "North", "South"), members(onlyGroup()));
    }

    @Test
    public void theGroupScreenShowsItsMembersRenamesAndAddsAndAMemberIsRenamed() {
        String north = roofOfNorthAndSouth();
        // East is stored outside the group, to be added later from the screen's add-controller
        // dialog.
        storedController("East", "00:11:22:33:44:03");
        Bundle args = new Bundle();
        args.putString("group_id", "group-1");
        PeldevikGroupDetailsFragment details = screen.open(R.id.peldevikGroupDetailsFragment, args);
        assertEquals("Roof", screen.activity.get().getTitle().toString());
        // The group's card, then one row a member.
        assertEquals(3, ((RecyclerView) details.requireView().findViewById(R.id.navigationRecycler)).getAdapter().getItemCount());

        // After the wait the navigator accepts the next move; menuAdd here opens the group's
        // rename dialog, and the new name shows in both the store and the title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(screen.activity.get()).clickMenuItem(R.id.menuAdd);
        enter("Deck");
        assertEquals("Deck", onlyGroup().getName());
        assertEquals("Deck", screen.activity.get().getTitle().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // menuDelete opens the add-controller dialog, whose first row is East here, as the member
        // list asserted next shows.
        shadowOf(screen.activity.get()).clickMenuItem(R.id.menuDelete);
        choose(0);
        assertEquals(List.of("East", "North", "South"), members(onlyGroup()));

        args = new Bundle();
        args.putString("peldevik_controller_id", north);
        // A member is renamed through the update dialog; the padded " Ridge " is stored trimmed.
        screen.nav().navigate(R.id.updatePeldevikDialogFragment, args);
        enter(" Ridge ");
        assertEquals(List.of("East", "Ridge", "South"), members(onlyGroup()));
    }

    @Test
    public void aSelectedMemberIsEditedAndRemovedUnderItemsTitledSo() {
        String north = roofOfNorthAndSouth();
        Bundle args = new Bundle();
        args.putString("group_id", "group-1");
        PeldevikGroupDetailsFragment details = screen.open(R.id.peldevikGroupDetailsFragment, args);
        // The list is laid out so its rows exist as child views; child 0 is the group's card.
        RecyclerView list = MainScreen.laidOut(details.requireView().findViewById(R.id.navigationRecycler));
        BottomNavigationView actions = details.requireView().findViewById(R.id.bottomNavigation);

        // A long press on North's row, the first member under the group's card.
        list.getChildAt(1).findViewById(R.id.cardView).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With a member selected, the bottom bar's menuAdd item reads Edit and opens the update
        // dialog with that member's id.
        assertEquals("Edit", actions.getMenu().findItem(R.id.menuAdd).getTitle().toString());
        actions.setSelectedItemId(R.id.menuAdd);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.updatePeldevikDialogFragment, screen.nav().getCurrentDestination().getId());
        assertEquals(north, screen.nav().getCurrentBackStackEntry().getArguments().getString("peldevik_controller_id"));

        screen.nav().popBackStack();
        // Once back, the list is laid out again before the same row is long-pressed.
        MainScreen.laidOut(list).getChildAt(1).findViewById(R.id.cardView).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The menuDetails item now reads Remove and asks for confirmation; confirming leaves South
        // alone in the group.
        assertEquals("Remove", actions.getMenu().findItem(R.id.menuDetails).getTitle().toString());
        actions.setSelectedItemId(R.id.menuDetails);
        assertEquals("Remove this controller from the group?",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("South"), members(onlyGroup()));
    }
}
