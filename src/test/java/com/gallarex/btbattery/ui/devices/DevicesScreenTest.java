package com.gallarex.btbattery.ui.devices;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;
import com.gallarex.btbattery.stubs.ble.SwitcherStandIn;
import com.gallarex.btbattery.ui.MainActivity;
import com.google.android.material.navigation.NavigationView;

import device.PhysicalDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The home screen of the running app: a battery that discovery adds gets its card once its
 * session has connected; a long press selects it (the action bar below shows) until back ends the
 * selection, a tap opens its details, and the drawer offers the alarm settings. A smart switcher gets
 * its card too.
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
    public void anAddedSwitcherShowsAsItsCard() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);

        KnownDevices.add(new SwitcherStandIn("C0:00:00:00:05:11", "SmartSwitcher"), PhysicalDeviceType.SmartSwitcher);
        Looping.until(() -> list.getChildCount() == 1);
        assertTrue(list.getChildViewHolder(list.getChildAt(0)) instanceof DeviceListAdapter.SmartSwitcherViewHolder);
    }
}
