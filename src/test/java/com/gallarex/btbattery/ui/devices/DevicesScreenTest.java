package com.gallarex.btbattery.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;
import com.gallarex.btbattery.stubs.ble.SwitcherStandIn;
import com.gallarex.btbattery.stubs.ble.VoltmeterStandIn;
import com.gallarex.btbattery.stubs.ble.ZalrevelStandIn;
import com.gallarex.btbattery.ui.MainActivity;
import com.gallarex.btbattery.ui.rationale.RationaleActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import device.PhysicalDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The home screen of the running app: a battery that discovery adds gets its card once its
 * session has connected; a long press selects it (the action bar below shows) until back ends the
 * selection, a tap opens its details, and the drawer offers the alarm settings. A smart switcher gets
 * its card too. A card follows its device's readings, a voltmeter's its samples; Status on one
 * selected device asks in the dialog of its kind, whose answer opens the device's settings, and
 * Details on a PIR opens its page; a selection left open under another page ends, and Back finds
 * the page working; allowing notifications on the rationale the page opened brings the page back.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesScreenTest {

    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    /** The card as the list shows it now: a selection change binds the item anew. */
    private static View card(RecyclerView list) {
        return list.getChildAt(0).findViewById(R.id.cardView);
    }

    @Test
    public void anAddedDeviceShowsAsACardThatSelectsAndOpensItsDetails() {
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        View bottomBar = main.findViewById(R.id.bottomNav);

        // Added as discovery adds a tapped device: its session's first connection makes the battery.
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:05:01", "smartLi-12345"), PhysicalDeviceType.SmartLiBms);
        Looping.until(() -> list.getChildCount() == 1);

        assertTrue(card(list).performLongClick());
        Looping.until(() -> bottomBar.getVisibility() == View.VISIBLE);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Looping.until(() -> bottomBar.getVisibility() == View.GONE);

        card(list).performClick();
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.batteryDetailsFragment);
        // With a battery known, the drawer offers the alarm settings (a fresh install's does not).
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        assertTrue(drawer.findItem(R.id.alarmsItem).isVisible());
    }

    @Test
    public void aBatteryCardFollowsItsReadings() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);
        SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:05:21", "smartLi-12345");
        KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms);
        Looping.until(() -> list.getChildCount() == 1 && MainScreen.texts(card(list)).contains("81%"));

        bms.stateOfCharge = 44;
        // -40 °C and -2 °C in tenths of a kelvin, as the BMS reports them.
        bms.temperatures = new int[] {2331, 2711};
        KnownDevices.pollAlarm();
        Looping.until(() -> MainScreen.texts(card(list)).contains("44%"));
        assertTrue(MainScreen.texts(card(list)).contains("-2.0 °"));
    }

    @Test
    public void voltmeterCardsFollowTheirSamples() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);
        VoltmeterStandIn first = new VoltmeterStandIn("C0:00:00:00:05:25", "Battery Monitor");
        VoltmeterStandIn second = new VoltmeterStandIn("C0:00:00:00:05:26", "Battery Monitor");
        KnownDevices.add(first, PhysicalDeviceType.Voltmeter);
        KnownDevices.add(second, PhysicalDeviceType.Voltmeter);
        Looping.until(() -> list.getChildCount() == 2);

        first.millivolts = 12450;
        second.millivolts = 12530;
        // A sample sent before the app listens is lost, so one goes out on every round.
        Looping.until(() -> {
            first.sample();
            second.sample();
            return MainScreen.texts(list).contains("12.45") && MainScreen.texts(list).contains("12.53");
        });
    }

    @Test
    public void statusOnOneDeviceAsksInItsKindsDialogWhoseAnswerOpensItsSettings() {
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:05:31", "smartLi-12345"), PhysicalDeviceType.SmartLiBms);
        KnownDevices.add(new VoltmeterStandIn("C0:00:00:00:05:32", "Battery Monitor"), PhysicalDeviceType.Voltmeter);
        KnownDevices.add(new SwitcherStandIn("C0:00:00:00:05:33", "SmartSwitcher"), PhysicalDeviceType.SmartSwitcher);
        Looping.until(() -> list.getChildCount() == 3);

        // The cards: the battery, the voltmeter, then the switcher.
        int[][] asked = {{R.string.battery_dialog_title, R.id.updateBatteryDialogFragment},
                {R.string.voltmeter_dialog_title, R.id.updateVoltmeterDialogFragment},
                {R.string.switcher_dialog_title, R.id.updateSwitcherControllerDialogFragment}};
        for (int i = 0; i < asked.length; i++) {
            int position = i;
            list.getChildAt(position).findViewById(R.id.cardView).performLongClick();
            Looping.until(() -> true);
            ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.action_status);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(asked[position][0]), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Looping.until(() -> screen.nav().getCurrentDestination().getId() == asked[position][1]);
            // A second apart from the last navigation, as the screens' navigator lets through.
            screen.nav().popBackStack();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void actionDetailsOnOneSelectedPirOpensItsPage() {
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        List<String> ids = new ArrayList<>();
        ids.add(KnownDevices.add(new ZalrevelStandIn("C0:00:00:00:05:35", "ZalrevelPir"), PhysicalDeviceType.ZalrevelPir).get(0).getLogicalId());
        ids.add(KnownDevices.add(new ZalrevelStandIn("C0:00:00:00:05:36", "ZalrevelPir"), PhysicalDeviceType.ZalrevelPir).get(0).getLogicalId());
        Looping.until(() -> list.getChildCount() == 2);

        for (int position = 0; position < 2; position++) {
            list.getChildAt(position).findViewById(R.id.cardView).performLongClick();
            Looping.until(() -> true);
            ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.action_details);
            Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.pirDetailsFragment);
            ids.remove(screen.shown().requireArguments().getString("pir_id"));
            // A second apart from the last navigation, as the screens' navigator lets through.
            screen.nav().popBackStack();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(List.of(), ids);
    }

    @Test
    public void aSelectionLeftOpenUnderAnotherPageEndsAndThePageWorksOnBack() {
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        KnownDevices.add(new SwitcherStandIn("C0:00:00:00:05:37", "SmartSwitcher"), PhysicalDeviceType.SmartSwitcher);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Looping.until(() -> list.getChildCount() == 1);
        card(list).performLongClick();
        Looping.until(() -> main.findViewById(R.id.bottomNav).getVisibility() == View.VISIBLE);

        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.hubsFragment, 0);
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.hubsFragment);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.devicesFragment);

        RecyclerView shown = main.findViewById(R.id.recyclerView);
        Looping.until(() -> shown.getChildCount() == 1);
        // A second apart from the last navigation, as the screens' navigator lets through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card(shown).performClick();
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.smartSwitcherDetailsFragment);
    }

    @Test
    public void allowingNotificationsOnTheRationaleBringsThePageBack() {
        shadowOf(KnownDevices.app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:05:41", "smartLi-12345"), PhysicalDeviceType.SmartLiBms);
        MainScreen screen = MainScreen.start();

        // With a device known, the page asks in turn for what the app lacks; the user allows each.
        String asked = null;
        for (Intent rationale; (rationale = shadowOf(screen.activity.get()).getNextStartedActivity()) != null; ) {
            asked = String.valueOf(rationale.getExtras().get("intention"));
            shadowOf(screen.activity.get()).receiveResult(rationale, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RationaleActivity.RationaleIntention.NotificationPermissions.name(), asked);
        assertEquals(R.id.devicesFragment, screen.nav().getCurrentDestination().getId());
    }

    @Test
    public void anAddedSwitcherShowsAsItsCard() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);

        KnownDevices.add(new SwitcherStandIn("C0:00:00:00:05:11", "SmartSwitcher"), PhysicalDeviceType.SmartSwitcher);
        Looping.until(() -> list.getChildCount() == 1);
        assertTrue(list.getChildViewHolder(list.getChildAt(0)) instanceof DeviceListAdapter.SmartSwitcherViewHolder);
    }
}
