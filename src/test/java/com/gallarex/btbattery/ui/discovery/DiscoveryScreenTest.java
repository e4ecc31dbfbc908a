package com.gallarex.btbattery.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.GattStandIn;
import com.gallarex.btbattery.stubs.ble.HubStandIn;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;
import com.gallarex.btbattery.stubs.ble.SmartBatStandIn;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;
import com.gallarex.btbattery.stubs.ble.VoltmeterStandIn;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppServer;
import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Discovery in the running app: the scan finds the advertising devices; a tapped voltmeter is
 * stored and connected and the screen says it is added; a tapped SmartBat goes to the licence
 * server first, whose refusal leaves it unstored with the licence notice shown. Devices added there
 * (a battery, a controller, a hub) and one stored before stay stored, connected and on the devices
 * page once the user goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryScreenTest {
    /**
     * As a ClassRule the server is started once and shared by both tests.
     */
    @ClassRule
    public static final AppServer server = new AppServer();

    private static View row(RecyclerView list, String name) {
        // Searches only the attached children and matches the name shown in progress_subtitle.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.progress_subtitle)).getText().toString())) {
                return row;
            }
        }
        // A missing name fails the test at once instead of returning null.
        throw new AssertionError("No row for " + name);
    }

    private static List<String> stored(MainScreen screen) {
        // The unchecked cast treats whatever getAll returns as PhysicalDevice objects; the result
        // holds addresses only, in the monitor's order.
        return ((Collection<PhysicalDevice>) screen.app.getBatteryMonitor().getAll()).stream()
                .map(PhysicalDevice::deviceAddress).collect(Collectors.toList());
    }

    /** The latest dialog's title and message. */
    private static String lastDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Before any dialog, the empty string keeps the string comparisons in the waits false.
        if (dialog == null) {
            return "";
        }
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        // The message is added only when visible; trim drops the trailing space otherwise, so a
        // title X with a hidden message gives just X.
        return (title.getText() + " " + (message.getVisibility() == View.VISIBLE ? message.getText() : "")).trim();
    }

    @Test
    public void aTappedDeviceIsStoredAndConnectedAndAnUnlicensedSmartBatIsRefused() {
        VoltmeterStandIn voltmeter = new VoltmeterStandIn("C0:00:00:00:06:01", "Battery Monitor");
        SmartBatStandIn smartBat = new SmartBatStandIn("C0:00:00:00:06:02", "SmartBat-A1234");
        voltmeter.switchOn();
        smartBat.switchOn();
        MainScreen screen = MainScreen.start();
        // The discovery fragment is opened straight from the nav graph, and its own list is where
        // the rows appear.
        RecyclerView list = screen.open(R.id.deviceDiscoveryFragment, null).requireView().findViewById(R.id.recyclerView);
        voltmeter.advertise();
        smartBat.advertise();
        // Both advertisers show up, one row each.
        Looping.until(() -> list.getChildCount() == 2);

        row(list, "Battery Monitor").performClick();
        // The voltmeter's dialog text marks that adding finished.
        Looping.until(() -> lastDialogText().equals("Battery Monitor voltmeter added"));
        // Only the voltmeter's address is stored.
        assertEquals(List.of("C0:00:00:00:06:01"), stored(screen));
        // The report generator now holds one profile.
        assertEquals(1, screen.app.getReportGenerator().getProfiles().size());

        row(list, "SmartBat-A1234").performClick();
        // The licence server's refusal shows as the notice text.
        Looping.until(() -> lastDialogText().equals("SmartBat-A1234 needs a licence. Ask for one."));
        // The refused SmartBat leaves the stored list unchanged.
        assertEquals(List.of("C0:00:00:00:06:01"), stored(screen));
        // Zero writes: nothing was sent to the SmartBat.
        assertEquals(0, smartBat.writes);
    }

    @Test
    public void devicesAddedInDiscoveryAndAStoredOneStayAfterGoingBack() {
        VoltmeterStandIn stored = new VoltmeterStandIn("C0:00:00:00:06:03", "Battery Monitor");
        List<GattStandIn> found = List.of(new SmartLiStandIn("C0:00:00:00:06:04", "smartLi-20401"),
                new PeldevikStandIn("C0:00:00:00:06:05", "Peldevik", false), new HubStandIn("C0:00:00:00:06:06", "Van hub"));
        MainScreen screen = MainScreen.start();
        // This voltmeter is stored before discovery and never advertises, so it has no row there.
        KnownDevices.add(stored, PhysicalDeviceType.Voltmeter);
        RecyclerView list = screen.open(R.id.deviceDiscoveryFragment, null).requireView().findViewById(R.id.recyclerView);
        found.forEach(device -> device.switchOn().advertise());
        // Three rows, one for each advertising device.
        Looping.until(() -> list.getChildCount() == 3);
        for (GattStandIn device : found) {
            row(list, device.name).performClick();
            // Before the next tap, each device is confirmed by a dialog that starts with its name
            // and ends in added.
            Looping.until(() -> lastDialogText().startsWith(device.name) && lastDialogText().endsWith("added"));
        }

        // Going back leaves discovery for the devices page.
        screen.activity.get().getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The addresses ending 03 to 06 are already in ascending order, so this list can match the
        // sorted results below.
        List<String> all = List.of(stored.address, found.get(0).address, found.get(1).address, found.get(2).address);
        // Sorted, because the test does not fix the monitor's order.
        assertEquals(all, stored(screen).stream().sorted().collect(Collectors.toList()));
        // The network client holds the same four devices.
        assertEquals(all, ((Collection<PhysicalDevice>) screen.app.getNetworkClient().getAll()).stream()
                .map(PhysicalDevice::deviceAddress).sorted().collect(Collectors.toList()));
        // The devices page: the battery's, the controller's and the voltmeter's cards (a hub has none).
        RecyclerView cards = screen.shown().requireView().findViewById(R.id.recyclerView);
        Looping.until(() -> cards.getChildCount() == 3);
    }
}
