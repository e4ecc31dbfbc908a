package model;

import android.util.Pair;

import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.events2.DeviceEvent;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import remote.DeviceEntry;

/**
 * Store of the devices' associations with the server: for each device its association row, the
 * server id and the stored data, and when it was last polled. Listeners hear of every change to a
 * device's association.
 */
public interface DataStore {

    /**
     * Whether the association is in use, that is whether its device's address is known to the
     * server.
     */
    void setEnabled(AssociationId associationId, boolean enabled);

    void deleteDevice(DeviceIdentifier identifier);

    Optional<DeviceEntry> findEntry(DeviceIdentifier identifier);

    /**
     * Records a poll at the given time; polled is false when only an attempt was made.
     */
    void updatePolling(DeviceIdentifier identifier, long timestamp, boolean polled);

    Optional<DeviceEvent> findDevice(AssociationId associationId, PhysicalDeviceType type);

    DeviceEntry getOrCreateEntry(String mac, DeviceCategory category);

    /**
     * Keeps the id that the server gave the association's device.
     */
    void updateRemoteId(AssociationId associationId, DataPollResult result);

    DeviceEntry createEntry(DataPollResult result, DeviceIdentifier physical);

    OptionalLong findRecordId(HostedDevice device);

    DeviceEntry getOrCreateEntryForDevice(PhysicalDevice device);

    List<Pair<DeviceEntry, DeviceEvent>> getAll();

    void addListener(NotificationListener listener);

    void removeListener(NotificationListener listener);

    /**
     * Hears of a change to a device's association.
     */
    interface NotificationListener {
        void onDeviceChanged(DeviceIdentifier identifier);
    }
}
