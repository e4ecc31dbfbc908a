package app.device.store;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;

/**
 * Converts between the physical_devices row and the domain device.PhysicalDevice.
 */
public abstract class PhysicalDeviceMapper {

    public static device.PhysicalDevice toDomain(PhysicalDevice entity) {
        return BluetoothPhysicalDevice.builder()
            .identifier(DeviceIdentifier.of(entity.uuid))
            .deviceAddress(entity.address)
            .name(entity.name)
            .type(entity.type)
            .build();
    }

    /**
     * A new row for the device, under the device's own identifier.
     */
    public static PhysicalDevice fromDomain(device.PhysicalDevice device) {
        PhysicalDevice entity = new PhysicalDevice();
        entity.uuid = device.identifier().getValue();
        return copyFromDomain(entity, device);
    }

    /**
     * Writes the device's address, name and type into the stored row; its id and flags stay.
     */
    public static PhysicalDevice copyFromDomain(PhysicalDevice entity, device.PhysicalDevice device) {
        entity.address = device.deviceAddress();
        entity.name = device.getName();
        entity.type = device.type();
        return entity;
    }
}
