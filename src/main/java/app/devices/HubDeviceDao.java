/*
 * Abstract access contract for rows of `hub_devices`. The subclass supplies SQL for each abstract
 * method. `findHubDeviceByDeviceId` is the one concrete method and simply forwards to
 * `findByDeviceId`. `HubAssignment` is an immutable pair of a row id and a hub id string.
 * `updateHubId` takes it to change a row's hub id without touching its device id.
 */
package app.devices;

import java.util.List;

public abstract class HubDeviceDao {
    public abstract List<HubDevice> getAll();

    public abstract List<String> getHubIds();

    public abstract HubDevice findByHubId(String hubId);

    public abstract HubDevice findById(long id);

    /**
     * This is a pure forward, so it behaves exactly like `findByDeviceId`, including returning
     * null when no row matches.
     */
    public HubDevice findHubDeviceByDeviceId(long deviceId) {
        return findByDeviceId(deviceId);
    }

    public abstract HubDevice findByDeviceId(long deviceId);

    public abstract long[] getSilencedHubIds();

    public abstract boolean hasUnsilencedDevice(long deviceId);

    public abstract boolean hasHubId(String hubId);

    public abstract long insertAndReturnId(HubDevice HubDevice);

    public abstract int update(HubDevice HubDevice);

    public abstract void updateHubId(HubAssignment assignment);

    public final static class HubAssignment {
        public final long id;

        public final String hubId;

        public HubAssignment(long id, String hubId) {
            this.id = id;
            this.hubId = hubId;
        }
    }
}
