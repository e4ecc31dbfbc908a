package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.GattStandIn;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import app.bluetooth.BluetoothSession;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;

/**
 * BLE sessions in the running app: a device the user adds gets one session from the app's
 * device manager, which connects and comes back after the link drops.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsFromStartTest {

    private final SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:0B:01", "smartLi-12345");

    @Test
    public void addedDeviceGetsOneSessionThatReconnectsAfterTheLinkDrops() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ListenerRegistry devices = app.getNetworkClient();
        bms.switchOn();
        // DeviceIdentifier.NONE: the device has no stored identifier yet, as for one the user has
        // just added.
        PhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress(bms.address).name(bms.name).type(PhysicalDeviceType.SmartLiBms).build();

        devices.expire(device);
        // Waits for both conditions, since the link and the registry listing need not appear
        // together.
        Looping.until(() -> bms.isLinked() && devices.getAll().size() == 1);
        BluetoothSession session = devices.lookup(device).orElseThrow();
        // Taking the device a second time must return the identical session object, hence
        // assertSame rather than equality.
        devices.expire(device);
        assertSame(session, devices.lookup(device).orElseThrow());

        bms.dropLink();
        // The device must first leave the list, proving the drop was seen, before the wait for its
        // return; a single wait could pass before the drop took effect.
        Looping.until(() -> devices.getAll().isEmpty());
        Looping.until(() -> bms.isLinked() && devices.getAll().size() == 1);
        // Still one entry and the original session still started: reconnection reused the session
        // instead of adding another.
        assertEquals(1, devices.getEntries().size());
        assertTrue(session.isStarted());
    }

    @Test
    public void sessionConnectsAgainWhenTheAdapterComesBackOn() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ListenerRegistry devices = app.getNetworkClient();
        bms.switchOn();
        devices.expire(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress(bms.address).name(bms.name).type(PhysicalDeviceType.SmartLiBms).build());
        Looping.until(() -> bms.isLinked() && devices.getAll().size() == 1);

        // Turning the adapter off drops every link.
        GattStandIn.adapter(false);
        bms.dropLink();
        Looping.until(() -> devices.getAll().isEmpty());
        // Once the adapter is on again, the session is expected to relink without any further call
        // from the test.
        GattStandIn.adapter(true);
        Looping.until(() -> bms.isLinked() && devices.getAll().size() == 1);
    }
}
