/*
 * Adapts GetDevicesUseCase.toDeviceModel into a Function, so a resolved device type can be mapped
 * (for example inside Optional.map) to a Bluetooth device model built from the captured entry.
 */
package app.usecase;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.function.Function;

public final class DeviceFromTypeLookup implements Function<PhysicalDeviceType, PhysicalDevice> {

    public final com.gallarex.btbattery.network.DeviceInfo mapper;

    public DeviceFromTypeLookup(com.gallarex.btbattery.network.DeviceInfo mapper) {
        this.mapper = mapper;
    }

    public PhysicalDevice apply(PhysicalDeviceType type) {
        return GetDevicesUseCase.toDeviceModel(mapper, type);
    }
}
