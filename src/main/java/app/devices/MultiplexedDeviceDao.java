/*
 * Abstract access contract for devices that are grouped under a hub, with lookups, a count over an
 * id set, and insert, update and delete. Three nested immutable holders each pair a long id with
 * one value: a name, a second long id, or a boolean. `updateName`, `updateHub` and `updateSilence`
 * take these holders. Each update therefore carries only the id and the one value it sets.
 */
package app.devices;

import device.DeviceCategory;

import java.util.List;
import java.util.Set;

public abstract class MultiplexedDeviceDao {
    public abstract List<DeviceEntity> getDevicesForHub(long hubId);

    public abstract DeviceEntity findByKey(String hubId, DeviceCategory category);

    public abstract DeviceEntity findByName(String name,  DeviceCategory category);

    public abstract DeviceEntity findByLocalId(long id, DeviceCategory category);

    public abstract int countInIds(Set<Long> ids);

    public abstract long insertDevice(DeviceEntity newDevice);

    public abstract int updateDevice(DeviceEntity updatedDevice);

    public abstract void deleteDevice(DeviceEntity deviceToDelete);

    public abstract void updateName(NamedDeviceKey key);

    public abstract void updateHub(DeviceHubPair pair);

    public abstract void updateSilence(DeviceSilenceState state);

    public final static class NamedDeviceKey {
        public final long id;

        /**
         * `name` is declared after this constructor. Java still allows the constructor to assign
         * the final field.
         */
        public NamedDeviceKey(long id, String name) {
            this.id = id;
            this.name = name;
        }
        public final String name;
    }

    public final static class DeviceHubPair {
        public final long deviceId;

        public final long hubId;

        public DeviceHubPair(long deviceId, long hubId) {
            this.deviceId = deviceId;
            this.hubId = hubId;
        }
    }

    public final static class DeviceSilenceState {
        public final long deviceId;

        public final boolean silenced;

        public DeviceSilenceState(long deviceId, boolean silenced) {
            this.deviceId = deviceId;
            this.silenced = silenced;
        }
    }
}
