package app.voltmeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.VoltmeterStandIn;

import java.util.List;
import java.util.stream.Collectors;

import app.voltmeter4.VoltmeterEnergyStats;
import device.PhysicalDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.KnownDevices;
import testsupport.Looping;

/**
 * A voltmeter known to the running app: each sample reaches the voltmeter store with its charge
 * percent and the hourly history, and its status notification shows the voltage.
 */
@RunWith(RobolectricTestRunner.class)
public class VoltmeterJobsTest {

    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    private final VoltmeterStandIn voltmeter = new VoltmeterStandIn("C0:00:00:00:04:11", "Battery Monitor");

    @Test
    public void samplesReachTheStoreTheHistoryAndTheStatusNotification() {
        MainApplication app = KnownDevices.app();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String id = KnownDevices.add(voltmeter, PhysicalDeviceType.Voltmeter).get(0).getLogicalId();

        voltmeter.sample();
        voltmeter.millivolts = 12300;
        voltmeter.sample();
        Looping.until(() -> titles(app).equals(List.of("Battery Monitor - 12.3 V")));

        // The charge percent follows the curve of the voltmeter's battery type.
        assertEquals(12300, app.getDataCollector().getDevice(id).getLevel());
        assertEquals(50, app.getDataCollector().getDevice(id).getPercentValue());
        // Both samples stand in the hour's row as their mean.
        @SuppressWarnings("unchecked")
        List<VoltmeterEnergyStats> hourly = (List<VoltmeterEnergyStats>) app.getReportGenerator().findEnergyStatsRange(id, 0L);
        assertEquals(List.of(12470L), hourly.stream().map(VoltmeterEnergyStats::getVoltage).collect(Collectors.toList()));
    }

    private static List<String> titles(MainApplication app) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))).collect(Collectors.toList());
    }
}
