/*
 * Checks the snapshot store that keeps readings for upload, on a real database. Snapshots are
 * keyed by the association id of a device's realtime entry, so a Voltmeter is stored and given an
 * entry first. Two snapshots are saved, retainKeys is given the timestamp of one of them, and find
 * must return only the other, with its voltage intact.
 */
package app.devicesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.device.attributes.HistoricalData;
import app.device.attributes.Store;
import app.device.attributes.VoltmeterAttributes;

import com.gallarex.btbattery.dao.DatabaseHolder;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import model.AssociationId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Snapshots kept for upload: stored with their values, read back, and dropped once sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordSourceTest {

    /**
     * Builds one snapshot for the entry at the given timestamp, with the voltage in slot 2 of a
     * VoltmeterAttributes.
     */
    private static HistoricalData snapshot(AssociationId id, long timestamp, int voltage) {
        VoltmeterAttributes data = new VoltmeterAttributes();
        data.setInt(2, voltage);
        return HistoricalData.builder().uniqueId(id).timestamp(timestamp).data(data).build();
    }

    @Test
    public void sentSnapshotsAreDroppedAndTheRestKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        PhysicalDevice device = holder.createDeviceRepository().replace(BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress("AA:BB:CC:DD:EE:0C")
                .name("Battery Monitor")
                .type(PhysicalDeviceType.Voltmeter)
                .build());
        // Snapshots need an association id, so the device gets an entry in the realtime repository
        // first.
        AssociationId id = holder.createRealtimeRepository().getOrCreateEntryForDevice(device).associationId();
        Store snapshots = holder.createSettingsRepository();

        // contains is false before any save and true after, so it tracks whether the id has any
        // snapshots.
        assertFalse(snapshots.contains(id));
        snapshots.save(snapshot(id, 1000, 12600));
        snapshots.save(snapshot(id, 2000, 12400));
        assertTrue(snapshots.contains(id));

        // Only the snapshot at 2000 is expected to remain, so the set given here lists timestamps
        // to drop.
        snapshots.retainKeys(id, Set.of(1000L));

        // The snapshots are read back by id together with the device type.
        List<HistoricalData> kept = new ArrayList<>(snapshots.find(id, PhysicalDeviceType.Voltmeter));
        assertEquals(1, kept.size());
        assertEquals(2000, kept.get(0).getTimestamp());
        assertEquals(12400, ((VoltmeterAttributes) kept.get(0).getData()).getInt(2));
    }
}
