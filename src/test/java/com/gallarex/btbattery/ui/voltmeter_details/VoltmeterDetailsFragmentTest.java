/*
 * Tests the voltmeter details page and the pages it leads to. Voltmeters are either stored
 * directly through the report generator, cast to ProfileService, or registered as a
 * VoltmeterStandIn through KnownDevices. Each page is opened with the voltmeter's logical id under
 * "voltmeter_id". Menu items are driven with RoboMenuItem after a one-second idle, and the shown
 * fragment and the current navigation destination are checked. tearDown clears KnownDevices after
 * each test.
 */
package com.gallarex.btbattery.ui.voltmeter_details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.VoltmeterStandIn;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.time.Duration;
import java.util.Optional;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Voltmeter details: the stored voltmeter is shown under its name, and the settings item opens
 * that voltmeter's settings page; on the history page the last range offered charts the samples by
 * day.
 */
@RunWith(RobolectricTestRunner.class)
public class VoltmeterDetailsFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test.
        KnownDevices.forgetAll();
    }

    @Test
    public void voltmeterIsShownAndItsSettingsOpen() {
        MainScreen screen = MainScreen.start();
        // copyProfile stores the built device and returns the saved copy, whose logical id opens
        // the page.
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
        // The name field shows the friendly name the device was stored with.
        assertEquals("House", ((TextView) details.requireView().findViewById(R.id.nameText)).getText().toString());

        // Navigation is throttled against taps within a second of the last one (or of the boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Calls the options handler directly, as a tap on the settings item would.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_voltmeter_settings));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.voltmeterSettingsFragment, screen.nav().getCurrentDestination().getId());
        // The settings page receives the same voltmeter id that the details page was opened with.
        assertEquals(saved.getLogicalId(), screen.shown().requireArguments().getString("voltmeter_id"));
    }

    @Test
    public void theLastRangeOfferedOnTheHistoryPageChartsTheSamplesByDay() {
        MainScreen screen = MainScreen.start();
        VoltmeterStandIn meter = new VoltmeterStandIn("C0:00:00:00:06:31", "Battery Monitor");
        String id = KnownDevices.add(meter, PhysicalDeviceType.Voltmeter).get(0).getLogicalId();
        // A sample sent before the app listens is lost, so one goes out on every round.
        Looping.until(() -> {
            meter.sample();
            // Asks for stats from time 0 onward, so any stored sample ends the wait.
            return !screen.app.getReportGenerator().findEnergyStatsRange(id, 0L).isEmpty();
        });

        Bundle args = new Bundle();
        args.putString("voltmeter_id", id);
        VoltmeterDetailsFragment details = screen.open(R.id.voltmeterDetailsFragment, args);
        // Waits out the same one-second navigation throttle before the stats item is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_voltmeter_stats));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment history = screen.shown();

        Spinner range = history.requireView().findViewById(R.id.spinner);
        // Selects the last range the spinner offers.
        range.setSelection(range.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the last position, so the spinner offers exactly two ranges.
        assertEquals(1, range.getSelectedItemPosition());
        // One bar whose value is 12.64f is expected from the samples sent above.
        assertEquals(List.of(12.64f), bars(history));
    }

    /**
     * Y values of the chart's first data set, in entry order.
     */
    private static List<Float> bars(Fragment history) {
        return ((BarChart) history.requireView().findViewById(R.id.chart)).getBarData().getDataSets().get(0)
                .getEntries().stream().map(BarEntry::getY).collect(Collectors.toList());
    }

    @Test
    public void theVoltmeterIsPutInTheWorkspaceProfilePicked() {
        MainScreen screen = MainScreen.start();
        // Creates the "Boat" workspace profile; the summary returned carries the id compared
        // below.
        ProfileSummary boat = screen.app.getSyncManager().updateProfile(new ProfileSummary(WorkspaceProfileId.UNSET, "Boat", 0));
        VoltmeterDevice saved = ((ProfileService) screen.app.getReportGenerator()).copyProfile(VoltmeterDevice.builder()
                .identifier("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                        .deviceAddress("C0:00:00:00:06:22").name("Battery Monitor").type(PhysicalDeviceType.Voltmeter).build())
                .build());
        Bundle args = new Bundle();
        args.putString("voltmeter_id", saved.getLogicalId());
        VoltmeterDetailsFragment details = screen.open(R.id.voltmeterDetailsFragment, args);

        // Picks the profile named "Boat" on the page through the MainScreen helper.
        MainScreen.pickProfile(details, "Boat");

        // The voltmeter's stored profile must now be the Boat profile's id.
        assertEquals(Optional.of(boat.getProfileId()), screen.app.getReportGenerator().findStoredProfile(saved.getLogicalId()));
    }
}
