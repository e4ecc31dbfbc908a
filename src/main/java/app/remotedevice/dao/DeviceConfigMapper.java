/*
 * Converts between a DeviceConfig and a domain DeviceEntry, pairing each with a PhysicalDevice.
 * Both directions map a null type to null.
 */
package app.remotedevice.dao;

import app.device.store.PhysicalDevice;
import app.device.store.PhysicalDeviceMapper;

import model.AssociationId;
import model.DataPollResult;
import remote.DeviceEntry;

public abstract class DeviceConfigMapper {
    public static DeviceEntry toDevice(DeviceConfig config, PhysicalDevice device) {
        return DeviceEntry.create(
                AssociationId.valueOf(config.deviceId),
                config.type == null ? null:
                    DataPollResult.fromValue(config.type),
                PhysicalDeviceMapper.toDomain(device),
                config.enabled != 0
        );
    }

    public static DeviceConfig fromDevice(DataPollResult device, PhysicalDevice phy) {
        var devCfg = new DeviceConfig();
        // deviceId is left as 0 here.
        devCfg.deviceId = 0;
        devCfg.type = device == null ? null: device.getValue();
        // phy must be non-null, because its uuid and address are both read.
        devCfg.sequence = phy.uuid;
        // Stored as 1 when phy has an address and 0 otherwise, so toDevice later reads it back as
        // true or false.
        devCfg.enabled = phy.address == null ? 0: 1;
        return devCfg;
    }
}
