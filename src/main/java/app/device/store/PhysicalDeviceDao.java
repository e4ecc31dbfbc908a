/*
 * Abstract data access for stored physical device records: single lookups by several kinds of
 * identifier, list lookups by all or by an id array, updates of a whole record or of just its name
 * or logical type, insertion that reports the new row id, and deletion.
 */
package app.device.store;

import java.util.List;

public abstract class PhysicalDeviceDao {
    public abstract List<PhysicalDevice> getAllDevices();

    public abstract PhysicalDevice findById(long deviceId);

    public abstract List<PhysicalDevice> findByIds(long deviceIds[]);

    public abstract PhysicalDevice findByName(String name);

    public abstract PhysicalDevice findByAddress(String address);

    public abstract PhysicalDevice findByRowId(long id);

    public abstract PhysicalDevice findByUuid(String uuid);

    public abstract PhysicalDevice findByDeviceId(long deviceId);

    public abstract PhysicalDevice findByLocalId(String localId);

    public abstract PhysicalDevice findByRemoteId(String remoteId);

    public abstract List<PhysicalDevice> getAll();

    public abstract void updateName(NameRef nameRef);

    /**
     * Pairs a row id with the new name that updateName applies.
     */
    public static final class NameRef {
        public final long id;
        public final String name;

        public NameRef(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * type is a boxed Integer, so a LogicalTypeRef can carry null as the type.
     */
    public static final class LogicalTypeRef {
        public final long id;
        public final Integer type;

        public LogicalTypeRef(long id, Integer type) {
            this.id = id;
            this.type = type;
        }
    }

    public abstract void updateLogicalType(LogicalTypeRef logicalTypeRef);

    public abstract int update(PhysicalDevice physicalDevice);

    /**
     * Returns the id of the new row.
     */
    public abstract long insertAndGetId(PhysicalDevice physicalDevice);

    public abstract void delete(PhysicalDevice physicalDevice);
}
