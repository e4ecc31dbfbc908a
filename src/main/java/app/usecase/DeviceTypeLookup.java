/*
 * Adapts FetchDevicesUseCase.buildRequest into a Function that turns a device type into an untyped
 * request object, using the captured entry as its mapper.
 */
package app.usecase;

import device.PhysicalDeviceType;

import java.util.function.Function;

public final class DeviceTypeLookup implements Function<PhysicalDeviceType, Object> {

    public final com.gallarex.btbattery.network.DeviceInfo typeMapper;

    public DeviceTypeLookup(com.gallarex.btbattery.network.DeviceInfo typeMapper) {
        this.typeMapper = typeMapper;
    }

    public Object apply(PhysicalDeviceType type) {
        return FetchDevicesUseCase.buildRequest(typeMapper, type);
    }
}
