/*
 * Plain record that ties a logical device, identified by category and string id, to a physical
 * device id under its own row id.
 */
package app.device.store;

import device.DeviceCategory;

public class AvailableDevice {
    public long id;

    public DeviceCategory logicalType;

    public String logicalId;

    public long physicalId;

    public AvailableDevice(long id, DeviceCategory type, String logicalId, long physicalId) {
        if (logicalId == null) {
            throw new NullPointerException("logicalId is marked non-null but is null");
        }
        this.id = id;
        this.logicalType = type;
        this.logicalId = logicalId;
        this.physicalId = physicalId;
    }

    /**
     * Leaves every field at its default, so logicalId stays null until assigned directly.
     */
    public AvailableDevice() { }
}
