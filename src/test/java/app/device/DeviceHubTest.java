/*
 * Builds a DeviceHub on a real database from DatabaseHolder under Robolectric, with a no-op
 * callback fake and suppliers giving null or empty. It calls findSession with a voltmeter whose
 * identifier is NONE. That should create a VoltmeterDevice with a "voltmeter:" logical id and a
 * newly assigned physical identifier, stored as the only device. A second findSession with that
 * stored physical device returns empty and stores nothing more.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.thermal.ExtendedDeviceCallback;
import app.voltmeter3.VoltmeterDevice;
import com.gallarex.btbattery.dao.DatabaseHolder;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Fakes;

/**
 * Device bookkeeping: the first contact with a voltmeter stores it as a new logical device on its
 * own stored physical device; a later contact with the same device adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceHubTest {

    @Test
    public void aVoltmeterIsStoredOnItsFirstContactOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // get() blocks until the database is initialised; the repositories below are created only
        // after that.
        holder.initializeAsync(null).get();
        DeviceHub hub = new DeviceHub(holder.createDeviceRepository(), holder.createControllerRepository(),
                holder.createBatteryRepository(), holder.createMultiplexedRepository(),
                Fakes.proxy(ExtendedDeviceCallback.class, null), holder.createReadingRepository(),
                holder.createTrendRepository(), holder.createProfileRepository(), () -> null, Optional::empty);
        PhysicalDevice found = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress("00:11:22:33:44:55").name("ZX-1689").type(PhysicalDeviceType.Voltmeter).build();

        // Raw Optional, so the result is cast to VoltmeterDevice below.
        Optional created = hub.findSession(found, null);

        assertTrue(created.isPresent());
        VoltmeterDevice voltmeter = (VoltmeterDevice) created.get();
        assertTrue(voltmeter.getLogicalId().startsWith("voltmeter:"));
        // NONE must have been replaced, showing that the physical device was itself stored and
        // given an identifier.
        assertNotEquals(DeviceIdentifier.NONE, voltmeter.getPhysicalDevice().identifier());
        assertEquals(1, hub.loadAllDevices().size());

        // The stored physical device, which now carries its identifier, gives no new session, and
        // the device count stays 1.
        assertFalse(hub.findSession(voltmeter.getPhysicalDevice(), null).isPresent());
        assertEquals(1, hub.loadAllDevices().size());
    }
}
