/*
 * Round-trips a device's sync entry and one reading through the realtime DataStore on a real
 * database. A stored Voltmeter gets its entry from getOrCreateEntryForDevice, and findEntry must
 * return that entry again by device identifier. A DeviceEvent keyed by the entry's association id
 * is then passed to onEvent. getAll must pair the entry, still linked to the device, with that
 * event, keeping its timestamp, attribute type and values.
 */
package app.devicesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import app.battery.wizard.ResourceFormatter;
import app.device.attributes.VoltmeterAttributes;

import com.gallarex.btbattery.dao.DatabaseHolder;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.events2.DeviceEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import remote.DataStore;
import remote.DeviceEntry;

/**
 * A device's entry for the server sync and its latest data, stored and joined back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceManagerTest {

    @Test
    public void latestDataIsJoinedWithItsEntryAndDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        // The device returned by replace is used from here on, so identifier() is the one the
        // repository holds, not the NONE given to the builder.
        PhysicalDevice device = holder.createDeviceRepository().replace(BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress("AA:BB:CC:DD:EE:0B")
                .name("Battery Monitor")
                .type(PhysicalDeviceType.Voltmeter)
                .build());
        DataStore store = holder.createRealtimeRepository();

        DeviceEntry entry = store.getOrCreateEntryForDevice(device);
        // Looking the entry up by device identifier must give the same association id as the entry
        // just created.
        assertEquals(entry.associationId(), store.findEntry(device.identifier()).get().associationId());
        VoltmeterAttributes data = new VoltmeterAttributes();
        // The value written to slot 2 is the one read back at the end.
        data.setInt(2, 12600);
        // The event carries the entry's association id and the timestamp 5000, which getAll must
        // return unchanged.
        store.onEvent(DeviceEvent.of(entry.associationId(), 5000, data));

        List<Pair<DeviceEntry, DeviceEvent>> all = store.getAll();
        assertEquals(1, all.size());
        assertEquals(entry.associationId(), all.get(0).first.associationId());
        assertEquals(device.identifier(), all.get(0).first.device().identifier());
        assertEquals(5000, all.get(0).second.getTimestamp());
        // The data comes back as VoltmeterAttributes, so the cast on the next line holds.
        assertTrue(all.get(0).second.getData() instanceof VoltmeterAttributes);
        assertEquals(12600, ((VoltmeterAttributes) all.get(0).second.getData()).getInt(2));
    }
}
