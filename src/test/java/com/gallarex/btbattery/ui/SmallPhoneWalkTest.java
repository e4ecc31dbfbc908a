package com.gallarex.btbattery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.BoostStandIn;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;
import com.gallarex.btbattery.stubs.ble.SwitcherStandIn;
import com.gallarex.btbattery.stubs.ble.VoltmeterStandIn;
import com.gallarex.btbattery.stubs.ble.ZalrevelStandIn;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import device.PhysicalDeviceType;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;
import testsupport.SmallPhone;

/**
 * The app on a phone of 360 by 740 dp, walked by touch from its start: the devices page with a
 * card of each kind of device and the page each card opens, the drawer and each page it opens, and
 * the selection bar with the group chooser it opens, then the mini cards. On each, every control that shows takes room,
 * lies on the screen and is the view that a touch on its middle reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = SmallPhone.QUALIFIERS)
public class SmallPhoneWalkTest {

    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    private static void fits(View window) {
        SmallPhone.frames(window);
        assertEquals("", String.join("\n", SmallPhone.faults(window)));
    }

    /** Taps the view and lets the page it opens settle, a second after the last navigation. */
    private static void tap(View view, View window) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SmallPhone.tap(view);
        SmallPhone.frames(window);
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recyclerView);
    }

    private static View card(MainActivity main, int position) {
        return list(main).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView);
    }

    private static void back(MainScreen screen, View window) {
        screen.activity.get().getOnBackPressedDispatcher().onBackPressed();
        SmallPhone.frames(window);
    }

    @Test
    public void eachScreenWithinThreeTouchesFitsAndAnswersTouches() {
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        View window = main.getWindow().getDecorView();
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:0A:01", "smartLi-40001"), PhysicalDeviceType.SmartLiBms);
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:0A:02", "smartLi-40002"), PhysicalDeviceType.SmartLiBms);
        KnownDevices.add(new PeldevikStandIn("C0:00:00:00:0A:03", "Peldevik", false), PhysicalDeviceType.Peldevik);
        KnownDevices.add(new BoostStandIn("C0:00:00:00:0A:04", "M-4820CUK"), PhysicalDeviceType.PeldevikBoost);
        KnownDevices.add(new VoltmeterStandIn("C0:00:00:00:0A:05", "Battery Monitor"), PhysicalDeviceType.Voltmeter);
        KnownDevices.add(new SwitcherStandIn("C0:00:00:00:0A:06", "SmartSwitcher"), PhysicalDeviceType.SmartSwitcher);
        KnownDevices.add(new ZalrevelStandIn("C0:00:00:00:0A:07", "ZalrevelPir"), PhysicalDeviceType.ZalrevelPir);
        Looping.until(() -> list(main).getAdapter().getItemCount() == 7);

        // Each card, scrolled to, fits and opens its device's page.
        for (int i = 0; i < 7; i++) {
            int position = i;
            list(main).scrollToPosition(position);
            fits(window);
            tap(card(main, position), window);
            assertNotEquals(R.id.devicesFragment, screen.nav().getCurrentDestination().getId());
            fits(window);
            back(screen, window);
            Looping.until(() -> list(main).getAdapter().getItemCount() == 7);
        }

        // Each page the drawer offers, from the toolbar's drawer button.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        NavigationView drawer = main.findViewById(R.id.navigationView);
        View drawerButton = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            drawerButton = toolbar.getChildAt(i) instanceof ImageButton ? toolbar.getChildAt(i) : drawerButton;
        }
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            MenuItem item = drawer.getMenu().getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            tap(drawerButton, window);
            fits(drawer);
            tap(SmallPhone.find(drawer, String.valueOf(item.getTitle())), window);
            int page = screen.nav().getCurrentDestination().getId();
            assertTrue(item.getTitle() + " opens its page", item.getItemId() == R.id.devicesFragment
                    || page != R.id.devicesFragment);
            fits(window);
            if (item.getItemId() != R.id.devicesFragment) {
                back(screen, window);
            }
        }

        // The page comes back with a new list; the two batteries come first.
        Looping.until(() -> list(main).getChildCount() > 1);
        list(main).scrollToPosition(0);
        SmallPhone.frames(window);
        card(main, 0).performLongClick();
        tap(card(main, 1), window);
        fits(window);
        BottomNavigationView bar = main.findViewById(R.id.bottomNav);
        tap(bar.findViewById(R.id.action_batch), window);
        assertEquals(R.id.chooseGroupForBatteryDialogFragment, screen.nav().getCurrentDestination().getId());
        Dialog chooser = ShadowDialog.getLatestDialog();
        fits(chooser.getWindow().getDecorView());
        chooser.cancel();

        // The mini cards, three to a row, once the home entry's card size is the smallest.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("pref_group_card_size", 0).commit();
        main.onBackPressed();
        screen.nav().navigate(R.id.devicesFragment);
        for (int i = 0; i < 7; i += 3) {
            Looping.until(() -> list(main).getAdapter().getItemCount() == 7);
            list(main).scrollToPosition(i);
            fits(window);
        }
    }
}
