/*
 * Declares the store for batteries and battery groups. It covers lookups by logical id, name,
 * hardware key or group, and edits such as rename, bind and delete. It has two callback kinds:
 * Observer for additions and removals, and Listener for changes to one battery. Lookups return
 * Optional and listings return Collection, both raw, so the compiler does not check element types
 * and callers must cast.
 */
package app.battery2;

import device.DeviceIdentifier;

import java.util.Optional;

import java.util.Collection;

public interface BatteryStore {
    interface Observer {
        void onBatteryAdded(String id);

        void onBatteryRemoved(String id);
    }

    Collection listDevices();

    Optional findDevice(String logicalId);

    Optional findDeviceByName(String name);

    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    Collection listGroups();

    Collection listDeviceGroups();

    Optional findGroupOfDevice(BatteryDevice device);

    Optional findFenviVio(String groupId);

    /**
     * The InProfile lookups are, along with listDevices, listDeviceGroups and listGroups, the
     * methods ProfileScopedBatteryStore restricts to its profile.
     */
    Optional findGroupInProfile(String groupId);

    Optional findDeviceInProfile(String logicalId);

    interface Listener {
        void onBatteryChanged(String id);
    }

    BatteryDevice updateDevice(BatteryDevice device);

    Collection listMembersOfGroup(String groupId);

    void updateDeviceDetails(BatteryDevice device, String first, String second);

    void removeDevice(String logicalId);

    void renameDevice(String logicalId, String name);

    Optional findByKey(DeviceIdentifier deviceIdentifier);

    Optional findByKeyAndName(DeviceIdentifier key, String name);

    void bindKey(String logicalId, DeviceIdentifier key);

    FenviVio getDefaultGroup();

    void deleteGroup(String groupId);

    int countDevices(String id);

    Collection listDevicesInGroup(String groupId);

    void updateGroup(FenviVio group);

    void renameGroup(String logicalId, String name);

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
