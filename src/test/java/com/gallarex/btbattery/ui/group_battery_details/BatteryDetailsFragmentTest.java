package com.gallarex.btbattery.ui.group_battery_details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import device.HostedDevice;
import device.PhysicalDeviceType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Battery details: a connected SmartLi BMS is shown under its Bluetooth name (a new battery has no
 * name of its own until the user gives it one) with its cells, and its menu item opens the
 * battery's edit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryDetailsFragmentTest {

    @Test
    public void newBatteryIsTitledByItsBluetoothNameWithItsCellsListedAndCanBeEdited() {
        MainScreen screen = MainScreen.start();
        SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:01:21", "smartLi-12321");
        HostedDevice battery = KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms).get(0);
        Looping.until(() -> screen.app.getRetryPolicy().openStream(battery.getLogicalId()).getVoltage() == 13280);

        Bundle args = new Bundle();
        args.putString("battery_id", battery.getLogicalId());
        BatteryDetailsFragment details = screen.open(R.id.batteryDetailsFragment, args);
        RecyclerView list = details.requireView().findViewById(R.id.recyclerView);
        assertEquals("smartLi-12321", details.requireActivity().getTitle().toString());
        // The battery's header and the row of its cells.
        assertEquals(2, list.getAdapter().getItemCount());

        // Menu taps are throttled against taps within a second of the last one (or of the boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.updateBatteryDialogFragment, screen.nav().getCurrentDestination().getId());
        assertEquals(battery.getLogicalId(), screen.nav().getCurrentBackStackEntry().getArguments().getString("battery_id"));
    }
}
