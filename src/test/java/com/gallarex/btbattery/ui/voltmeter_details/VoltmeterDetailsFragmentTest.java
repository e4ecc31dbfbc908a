package com.gallarex.btbattery.ui.voltmeter_details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.gallarex.btbattery.R;

import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import testsupport.MainScreen;

/**
 * Voltmeter details: the stored voltmeter is shown under its name, and the settings item opens
 * that voltmeter's settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class VoltmeterDetailsFragmentTest {

    @Test
    public void voltmeterIsShownAndItsSettingsOpen() {
        MainScreen screen = MainScreen.start();
        VoltmeterDevice saved = ((ProfileService) screen.app.getReportGenerator()).copyProfile(VoltmeterDevice.builder()
                .identifier("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                        .deviceAddress("C0:00:00:00:06:21").name("Battery Monitor").type(PhysicalDeviceType.Voltmeter).build())
                .friendlyName("House")
                .capacity(2)
                .build());

        Bundle args = new Bundle();
        args.putString("voltmeter_id", saved.getLogicalId());
        VoltmeterDetailsFragment details = screen.open(R.id.voltmeterDetailsFragment, args);
        assertEquals("House", ((TextView) details.requireView().findViewById(R.id.nameText)).getText().toString());

        // Navigation is throttled against taps within a second of the last one (or of the boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_voltmeter_settings));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.voltmeterSettingsFragment, screen.nav().getCurrentDestination().getId());
        assertEquals(saved.getLogicalId(), screen.shown().requireArguments().getString("voltmeter_id"));
    }
}
