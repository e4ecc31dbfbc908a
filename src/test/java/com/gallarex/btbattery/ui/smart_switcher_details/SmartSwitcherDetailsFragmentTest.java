package com.gallarex.btbattery.ui.smart_switcher_details;


import android.os.Bundle;

import androidx.preference.SwitchPreference;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.SwitcherStandIn;

import app.devices5.SwitcherController;

import device.PhysicalDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Switcher details: the user turns a connected switcher's first output on from its details page,
 * and the switcher's output goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSwitcherDetailsFragmentTest {

    @After
    public void tearDown() {
        KnownDevices.forgetAll();
    }

    @Test
    public void firstOutputIsSwitchedOn() {
        MainScreen screen = MainScreen.start();
        SwitcherStandIn switcher = new SwitcherStandIn("C0:00:00:00:05:31", "SmartSwitch");
        KnownDevices.add(switcher, PhysicalDeviceType.SmartSwitcher);
        // The switcher as the devices page lists it.
        SwitcherController controller = (SwitcherController) screen.app.getReadingStore().getAll().iterator().next();

        Bundle args = new Bundle();
        args.putString("smart_switcher_id", controller.getLogicalId());
        SmartSwitcherDetailsFragment details = screen.open(R.id.smartSwitcherDetailsFragment, args);
        SwitchPreference output = details.findPreference("pref_smart_switcher_switch1_on_off");
        if (output.callChangeListener(true)) {
            output.setChecked(true);
        }
        // The page shows the output on once the switcher reports it, after any earlier report.
        Looping.until(() -> switcher.outputs[0] && output.isChecked());
    }
}
