package valbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.MainApplication;
import api.errors.ClientErrorException;
import com.gallarex.btbattery.stubs.ble.SmartBatStandIn;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import io.reactivex.observers.TestObserver;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppServer;
import testsupport.KnownDevices;
import testsupport.Looping;

/**
 * The licence gate of a SmartBat battery in the running app, pointed at the server stand-in whose
 * licence server refuses every battery: the check fails, and the battery added anyway is never
 * connected, so none of its readings reach the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartBatJobTest {

    @ClassRule
    public static final AppServer server = new AppServer();

    @Test
    public void refusedLicenceKeepsTheBatteryUnconnected() {
        MainApplication app = KnownDevices.app();
        SmartBatStandIn battery = new SmartBatStandIn("C0:00:00:00:02:11", "SmartBat-A1234");
        battery.switchOn();
        PhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress(battery.address).name(battery.name).type(PhysicalDeviceType.ValbeVex).build();

        TestObserver<Void> check = app.getFileStore().createLicenseRequest(device).test();
        Looping.until(check::isTerminated);
        check.assertError(ClientErrorException.class);
        assertTrue(app.getFileStore().needsLicenseCheck(device));

        app.getNetworkClient().expire(device);
        long settle = System.currentTimeMillis() + 1500;
        Looping.until(() -> System.currentTimeMillis() > settle);
        assertFalse(battery.isLinked());
        assertEquals(0, battery.writes);
        assertTrue(KnownDevices.of(battery).isEmpty());
    }
}
