/*
 * Abstract data access for the logical-to-physical device links: lookup by physical id or by the
 * full triple, bulk insert, delete, and a listing of linked physical devices.
 */
package app.device.store;

import device.DeviceCategory;

import java.util.List;

public abstract class AvailableDeviceDao {
    public abstract AvailableDevice findByPhysicalId(long physicalId);

    public abstract void insertAll(AvailableDevice... devices);

    public abstract void delete(AvailableDevice device);

    public abstract AvailableDevice findByLogicalAndPhysical(String logicalId, DeviceCategory logicalType, long physicalId);

    public abstract List<PhysicalDevice> findPhysicalDevices(String logicalId, DeviceCategory logicalType);
}
