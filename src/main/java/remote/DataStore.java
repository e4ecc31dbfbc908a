package remote;

import android.util.Pair;

import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.events2.DeviceEvent;
import device.events2.DeviceEventListener;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import model.AssociationId;
import model.DataPollResult;

/**
 * The devices' server associations and the data held for them (app.devicesync.DeviceManager keeps
 * them in the database): what the sync workers read and update. Readings reach it as events.
 */
public interface DataStore extends DeviceEventListener {

    void setEnabled(AssociationId associationId, boolean enabled);

    void addListener(NotificationListener listener);

    void removeListener(NotificationListener listener);

    void deleteDevice(DeviceIdentifier identifier);

    Optional<DeviceEntry> findEntry(DeviceIdentifier identifier);

    /**
     * Records when the device was last polled and whether that poll succeeded.
     */
    void updatePolling(DeviceIdentifier identifier, long timestamp, boolean polled);

    Optional<DeviceEvent> findDevice(AssociationId associationId, PhysicalDeviceType type);

    DeviceEntry getOrCreateEntry(String mac, DeviceCategory category);

    void updateRemoteId(AssociationId associationId, DataPollResult result);

    DeviceEntry createEntry(DataPollResult result, DeviceIdentifier physical);

    OptionalLong findRecordId(HostedDevice device);

    DeviceEntry getOrCreateEntryForDevice(PhysicalDevice device);

    List<Pair<DeviceEntry, DeviceEvent>> getAll();

    /**
     * Told when a device's stored association or data changes.
     */
    interface NotificationListener {

        void onDeviceChanged(DeviceIdentifier identifier);
    }
}
