/*
 * Declares a store of hub-side device entries. Entries can be looked up by remote id, hub device
 * id, identifier, or address with category, and changed by linking, renaming, enabling, updating
 * and removing.
 */
package device.store;

import app.hub.HubDevice;
import app.hub.HubDeviceId;
import app.hub.HubRemoteId;
import app.hub.MultiplexedDevice;
import device.DeviceCategory;
import device.DeviceIdentifier;

import java.util.Optional;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface DeviceStore {

    boolean removeAll(List ids);

    void addObserver(StoreListener listener);

    void removeObserver(StoreListener listener);

    void addEntry(HubDevice device);

    /**
     * Returns a raw Optional whose element type is not declared, so callers cast the value.
     */
    Optional findEntry(HubRemoteId deviceId);

    Optional findByKey(HubDeviceId deviceId);

    /**
     * The only lookup with a typed Optional, keyed by address plus category.
     */
    Optional<MultiplexedDevice> findDeviceByAddress(String deviceAddress, DeviceCategory category);

    void linkEntry(DeviceIdentifier deviceId, HubRemoteId remoteId);

    void updateDevice(String deviceUid, DeviceCategory category, DeviceIdentifier remoteId);

    void renameDevice(String deviceUid, DeviceCategory category, String newName);

    void setDeviceEnabled(String deviceUid, DeviceCategory category, boolean wantedField);

    void renameEntry(DeviceIdentifier id, String displayName);

    Set getIds();

    List listDevices();

    boolean contains(HubRemoteId id);

    boolean isActive(DeviceIdentifier id);

    boolean hasDeviceWithType(String uniqueId, DeviceCategory category);

    Collection getAllEntries();

    Optional findDevice(DeviceIdentifier linkedDeviceId);

    /**
     * Callbacks for an updated device and an added entry, registered through addObserver and
     * removed through removeObserver.
     */
    interface StoreListener {

        void onDeviceUpdated(String address, DeviceCategory category);

        void onEntryAdded(HubDevice hubDevice);

    }
}
