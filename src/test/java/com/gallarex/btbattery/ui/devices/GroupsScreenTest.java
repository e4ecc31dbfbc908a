package com.gallarex.btbattery.ui.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.battery2.CircuitType;

import app.battery2.FenviVio;
import app.braromex.PeldevikGroup;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;
import com.gallarex.btbattery.stubs.ble.ZalrevelStandIn;
import com.gallarex.btbattery.ui.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import device.PhysicalDeviceType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Groups on the home screen of the running app: two batteries, or two charge controllers, selected
 * and put in a new group through the batch action's group chooser show as one group card, which
 * opens the group's details; two batteries put in a group there is join its card. The group's
 * edit item renames it and sets its circuit and notifications, and its add item offers the
 * batteries in no group and adds the one picked. A selected group card offers Add to group as soon
 * as a battery is in no group, which opens the same choice. Details on cards of several kinds
 * hands the battery group chooser only the batteries among them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsScreenTest {

    /**
     * The index counts the RecyclerView's attached children, not adapter positions; getChildAt
     * gives null beyond the attached children, so every card used must be on screen.
     */
    private static View card(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.cardView);
    }

    /**
     * Long-press selects the card at first, a tap adds the next one, the batch action opens the
     * group chooser, where the entry at the position is picked (0 is None, then the groups).
     */
    private static void choose(MainScreen screen, RecyclerView list, int first, int chooser, int entry) {
        // Only the cards at first and first + 1 get selected, so the two must sit next to each
        // other in the list.
        card(list, first).performLongClick();
        Looping.until(() -> true);
        card(list, first + 1).performClick();
        Looping.until(() -> true);
        ((BottomNavigationView) screen.activity.get().findViewById(R.id.bottomNav)).setSelectedItemId(R.id.action_batch);
        // Selecting the batch item by id runs the same listener a user tap would, and that asks
        // for the chooser. The chooser id tells which chooser the selection leads to, the battery
        // one or the Peldevik one; waiting on it keeps the latest dialog below from being an older
        // one.
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == chooser);
        // The chooser is taken as the most recent dialog shown, so no other dialog may open
        // between the navigation and this line.
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick takes the row view, its position and an id, and 0 is passed as the id
        // because the entry is picked by position. Entry 0 is None and entry 1 is the first
        // existing group.
        entries.performItemClick(entries.getChildAt(entry), entry, 0);
    }

    /**
     * Two cards chosen for no group go on to the group creator, which makes the group under the
     * name.
     */
    private static void group(MainScreen screen, RecyclerView list, int chooser, int creator, String name) {
        // Starts the selection at card 0 and picks entry 0, None, which routes to the creator
        // instead of to an existing group.
        choose(screen, list, 0, chooser, 0);
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == creator);
        // Once the destination has changed, the creator is the newest dialog.
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.editText)).setText(name);
        // android.R.id.button1 is the positive button of a platform alert, so this confirms the
        // name.
        create.findViewById(android.R.id.button1).performClick();
        // Precondition: the list held exactly the two selected cards. Once grouped they become one
        // group card, so a count of 1 marks the end.
        Looping.until(() -> list.getChildCount() == 1);
    }

    @Test
    public void selectedBatteriesBecomeAGroupWithItsOwnCardAndDetails() {
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Two distinct addresses give two cards, one per battery.
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:01", "smartLi-10001"), PhysicalDeviceType.SmartLiBms);
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:02", "smartLi-10002"), PhysicalDeviceType.SmartLiBms);
        // choose reaches the cards by child index, so both must be on screen before grouping.
        Looping.until(() -> list.getChildCount() == 2);

        group(screen, list, R.id.chooseGroupForBatteryDialogFragment, R.id.createGroupDialogFragment, "Boat");

        // The new group is the only one in the state machine, so the first element of
        // listDeviceGroups is the new group.
        FenviVio group = (FenviVio) screen.app.getStateMachine().listDeviceGroups().iterator().next();
        assertEquals("Boat", group.getName());
        assertEquals(2, group.getBatteries().size());
        // A second apart from the last navigation, as the screens' navigator lets through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the group card is what leads to groupDetailsFragment.
        card(list, 0).performClick();
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.groupDetailsFragment);
    }

    @Test
    public void selectedControllersBecomeAGroupWithItsOwnCardAndDetails() {
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        KnownDevices.add(new PeldevikStandIn("C0:00:00:00:15:01", "Peldevik", false), PhysicalDeviceType.Peldevik);
        KnownDevices.add(new PeldevikStandIn("C0:00:00:00:15:02", "Peldevik", false), PhysicalDeviceType.Peldevik);
        Looping.until(() -> list.getChildCount() == 2);

        // Same flow as for batteries, but through the Peldevik chooser and creator ids.
        group(screen, list, R.id.chooseGroupForPeldevikDialogFragment, R.id.createPeldevikGroupDialogFragment, "Roof");

        // Peldevik groups are read from the notification registry rather than from
        // listDeviceGroups, and the first entry is taken as the only one.
        PeldevikGroup group = (PeldevikGroup) screen.app.getNotificationRegistry().listEntries().iterator().next();
        assertEquals("Roof", group.getName());
        assertEquals(2, group.getMoonrays().size());
        // The same one-second gap before the next navigation as in the battery test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card(list, 0).performClick();
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.peldevikGroupDetailsFragment);
    }

    @Test
    public void selectedBatteriesGoIntoTheGroupPickedInTheChooser() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);
        // add returns a list of devices, and its first element carries the logical id used to
        // place the battery in a group.
        String member = KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:41", "smartLi-10041"), PhysicalDeviceType.SmartLiBms)
                .get(0).getLogicalId();
        // Creates group-1 empty and Serial, before any member is set.
        screen.app.getStateMachine().updateGroup(FenviVio.builder().identifier("group-1").name("Boat")
                .circuitType(CircuitType.Serial).build());
        // Puts the battery into group-1 by the two identifiers; the final count of three shows it
        // was already a member.
        screen.app.getStateMachine().renameGroup(member, "group-1");
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:42", "smartLi-10042"), PhysicalDeviceType.SmartLiBms);
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:43", "smartLi-10043"), PhysicalDeviceType.SmartLiBms);
        // Three children: the group card holding the first battery, plus the two batteries added
        // afterwards.
        Looping.until(() -> list.getChildCount() == 3);

        // The group card comes first, the two lone batteries after it.
        choose(screen, list, 1, R.id.chooseGroupForBatteryDialogFragment, 1);
        // Both lone cards fold into the group card, which leaves one child.
        Looping.until(() -> list.getChildCount() == 1);

        FenviVio group = (FenviVio) screen.app.getStateMachine().listDeviceGroups().iterator().next();
        assertEquals("Boat", group.getName());
        // One member from before plus the two picked: 1 + 2 = 3.
        assertEquals(3, group.getBatteries().size());
    }

    @Test
    public void detailsOnCardsOfSeveralKindsHandsTheGroupChooserTheBatteriesOnly() {
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        KnownDevices.add(new ZalrevelStandIn("C0:00:00:00:08:51", "ZalrevelPir"), PhysicalDeviceType.ZalrevelPir);
        KnownDevices.add(new ZalrevelStandIn("C0:00:00:00:08:52", "ZalrevelPir"), PhysicalDeviceType.ZalrevelPir);
        // The battery's logical id is kept to compare with what the chooser receives.
        String battery = KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:53", "smartLi-10051"), PhysicalDeviceType.SmartLiBms)
                .get(0).getLogicalId();
        Looping.until(() -> list.getChildCount() == 3);

        // Details on the three cards asks to apply to them; its OK opens the battery group chooser.
        card(list, 0).performLongClick();
        Looping.until(() -> true);
        // The taps after the long press add the second and third cards, so all three are selected.
        card(list, 1).performClick();
        card(list, 2).performClick();
        Looping.until(() -> true);
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.action_details);
        // The details action runs here, not the batch action. Idling lets its confirmation dialog
        // show, so that it is the latest dialog when OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only OK on that confirmation leads on to the battery chooser.
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.chooseGroupForBatteryDialogFragment);
        // battery_ids holds only the battery's id; the two Zalrevel ids are left out, so the array
        // has one element.
        assertArrayEquals(new String[] {battery}, screen.nav().getCurrentBackStackEntry().getArguments().getStringArray("battery_ids"));

        // None, then a name: the new group holds the battery.
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entry 0 is None, which goes on to the creator.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.createGroupDialogFragment);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.editText)).setText("Porch");
        create.findViewById(android.R.id.button1).performClick();
        // The wait is on the state machine rather than the list, because the group's contents are
        // what gets checked.
        Looping.until(() -> !screen.app.getStateMachine().listDeviceGroups().isEmpty());
        // The group holds one battery, the only one handed to the chooser.
        assertEquals(1, ((FenviVio) screen.app.getStateMachine().listDeviceGroups().iterator().next()).getBatteries().size());
    }

    @Test
    public void aSelectedGroupOffersAddToGroupOnceABatteryIsInNoGroup() {
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // group-1 exists before any battery, so the batteries below can join it as soon as each
        // arrives.
        screen.app.getStateMachine().updateGroup(FenviVio.builder().identifier("group-1").name("Boat")
                .circuitType(CircuitType.Serial).build());
        for (String address : new String[] {"C0:00:00:00:08:31", "C0:00:00:00:08:32"}) {
            String battery = KnownDevices.add(new SmartLiStandIn(address, "smartLi-10031"), PhysicalDeviceType.SmartLiBms)
                    .get(0).getLogicalId();
            // Each battery goes into group-1 right after it is added, so the check below starts
            // with every battery grouped.
            screen.app.getStateMachine().renameGroup(battery, "group-1");
        }
        // Both batteries sit inside the group, so the list shows a single group card.
        Looping.until(() -> list.getChildCount() == 1);
        // Selecting the group card is what fills the bottom navigation with its actions.
        card(list, 0).performLongClick();
        Looping.until(() -> true);
        BottomNavigationView actions = main.findViewById(R.id.bottomNav);
        // With every battery grouped there is nothing to add, so the item stays hidden.
        assertFalse(actions.getMenu().findItem(R.id.action_battery_group).isVisible());

        // A battery in no group comes: the selection offers to add it, without a new long press.
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:33", "smartLi-10033"), PhysicalDeviceType.SmartLiBms);
        // The item must become visible while the group card stays selected, which checks that the
        // selection updates in place.
        Looping.until(() -> actions.getMenu().findItem(R.id.action_battery_group).isVisible());
        actions.setSelectedItemId(R.id.action_battery_group);
        // This battery-for-group chooser is a different destination from the group-for-battery
        // chooser used above.
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.chooseBatteryForGroupDialogFragment);
    }

    @Test
    public void aBatteryGroupIsRenamedAndMadeParallelFromItsDetails() {
        MainScreen screen = MainScreen.start();
        String battery = KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:11", "smartLi-10011"), PhysicalDeviceType.SmartLiBms)
                .get(0).getLogicalId();
        screen.app.getStateMachine().updateGroup(FenviVio.builder().identifier("group-1").name("Boat")
                .circuitType(CircuitType.Serial).build());
        screen.app.getStateMachine().renameGroup(battery, "group-1");
        // The details fragment reads the group to show from the group_id argument.
        Bundle args = new Bundle();
        args.putString("group_id", "group-1");
        // Opens the details directly rather than through a card, so no list setup is needed.
        Fragment details = screen.open(R.id.groupDetailsFragment, args);

        // A one-second gap before any navigation that the menu item may start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The handler is called with a RoboMenuItem that carries only the edit id, without
        // inflating the real menu.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // Lets the edit dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText)).setText("Van");
        ((RadioGroup) edit.findViewById(R.id.radioGroup)).check(R.id.firstOption);
        // The group started Serial, and checking firstOption is expected to make it Parallel, as
        // asserted below.
        CompoundButton notifications = edit.findViewById(R.id.optionSwitch);
        // The switch is flipped from whatever it shows, so the assertion proves the save whatever
        // the starting value.
        boolean notify = !notifications.isChecked();
        notifications.setChecked(notify);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the save run before the state machine is read.
        shadowOf(Looper.getMainLooper()).idle();

        FenviVio group = (FenviVio) screen.app.getStateMachine().listDeviceGroups().iterator().next();
        assertEquals("Van", group.getName());
        assertEquals(CircuitType.Parallel, group.getCircuitType());
        assertEquals(notify, group.isStatusNotificationEnabled());
    }

    @Test
    public void aBatteryIsAddedToAGroupFromTheGroupsDetails() {
        MainScreen screen = MainScreen.start();
        String first = KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:21", "smartLi-10021"), PhysicalDeviceType.SmartLiBms)
                .get(0).getLogicalId();
        // Both batteries exist but only the first joins group-1, so the second is the only battery
        // in no group.
        String second = KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:22", "smartLi-10022"), PhysicalDeviceType.SmartLiBms)
                .get(0).getLogicalId();
        screen.app.getStateMachine().updateGroup(FenviVio.builder().identifier("group-1").name("Boat")
                .circuitType(CircuitType.Serial).build());
        screen.app.getStateMachine().renameGroup(first, "group-1");
        Bundle args = new Bundle();
        args.putString("group_id", "group-1");
        Fragment details = screen.open(R.id.groupDetailsFragment, args);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Calls the add-battery handler directly, as with the edit item.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_battery));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView offered = choose.getListView();
        // Just one entry is offered, because the first battery is already in the group.
        assertEquals(1, offered.getCount());
        // Picks that single entry, the second battery.
        offered.performItemClick(offered.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        FenviVio group = (FenviVio) screen.app.getStateMachine().listDeviceGroups().iterator().next();
        // One existing member plus the one added.
        assertEquals(2, group.getBatteries().size());
    }
}
