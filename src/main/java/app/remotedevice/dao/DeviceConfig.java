/*
 * Plain mutable holder of one device's configuration values, with public fields.
 */
package app.remotedevice.dao;

public class DeviceConfig {
    public long deviceId;
    public Integer type;
    public long sequence;
    public int enabled;
    public long createdAt;
    public long updatedAt;
}
