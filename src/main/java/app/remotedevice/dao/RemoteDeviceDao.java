/*
 * Declares the data-access operations on remote device records: insert, delete by physical id, a
 * full listing, partial updates, and single-row lookups. The lookups are keyed by physical id, by
 * the uuid of a related battery, zalrevel PIR, peldevik controller, smart switcher or voltmeter,
 * or by logical id and category. The nested holders carry only the values a delete or update
 * needs, so those writes do not require a whole DeviceConfig. Each lookup returns one
 * DeviceConfig, or null when nothing matches.
 */
package app.remotedevice.dao;

import device.DeviceCategory;
import device.PhysicalDeviceType;

import java.util.List;
import java.util.Set;

public abstract class RemoteDeviceDao {

    /**
     * Holds the physical id whose rows deleteByPhysicalId removes; every row with that physical id
     * is deleted, not just one.
     */
    public static final class PhysicalIdParam {
        public final long physicalId;

        public PhysicalIdParam(long physicalId) {
            this.physicalId = physicalId;
        }
    }

    /**
     * id selects the row and is written back unchanged; a null remoteId stores NULL in remote_id.
     */
    public static final class IdUpdate {
        public final long id;
        public final Integer remoteId;

        public IdUpdate(long id, Integer remoteId) {
            this.id = id;
            this.remoteId = remoteId;
        }
    }

    /**
     * id selects the row, and flags replaces the stored flags value as a whole.
     */
    public static final class FlagsUpdate {
        public final long id;
        public final int flags;

        public FlagsUpdate(long id, int flags) {
            this.id = id;
            this.flags = flags;
        }
    }

    public abstract static class Query {}

    public abstract long insert(DeviceConfig device);

    public abstract int deleteByPhysicalId(PhysicalIdParam physicalId);

    /**
     * Get all remote devices
     *
     * @return List of remote devices
     */
    public abstract List<DeviceConfig> getAll();

    /**
     * Update remote device's remote id
     *
     * @param value               Update object to update ID
     */
    public abstract void updateId(IdUpdate value);

    /**
     * Update remote devices flags
     *
     * @param value               Update object to update flags
     */
    public abstract void updateFlags(FlagsUpdate value);

    public abstract DeviceConfig findByPhysicalId(long physicalId);

    public abstract DeviceConfig findByBatteryUuid(String batteryUuid);

    /**
     * The parameter named batteryUuid is matched against a zalrevel PIR uuid.
     */
    public abstract DeviceConfig findByZalrevelPirUuid(long batteryUuid);

    public abstract DeviceConfig findByPeldevikUuid(String controllerUuid);

    public abstract DeviceConfig findBySmartSwitcherUuid(String controllerUuid);

    public abstract DeviceConfig findByVoltmeterUuid(long voltmeterUuid);

    /**
     * Both timestamps are written in one statement; the id argument is matched against the
     * physical_id column, not against id.
     */
    public abstract void updatePollingTimestamps(long id, long attemptAt, long successAt);

    /**
     * Writes only the attempt timestamp and leaves the last success timestamp as it was; id is
     * matched against physical_id.
     */
    public abstract void updatePollingAttempt(long id, long attemptAt);

    /**
     * Rows whose physical device type is in excludedDeviceTypes are skipped; the set must not be
     * null.
     */
    public abstract DeviceConfig findByLogicalIdAndType(String deviceLogicalId, DeviceCategory deviceType, Set<PhysicalDeviceType> excludedDeviceTypes);
}
