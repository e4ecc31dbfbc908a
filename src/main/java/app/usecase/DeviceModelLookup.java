/*
 * Adapts GetDevicesUseCase.toAssociation into a Function that pairs a device model with the remote
 * id of the captured entry, producing a RemoteDevice.
 */
package app.usecase;

import device.PhysicalDevice;

import java.util.function.Function;

import model.RemoteDevice;

public final class DeviceModelLookup implements Function<PhysicalDevice, RemoteDevice> {

    public final com.gallarex.btbattery.network.DeviceInfo mapper;

    public DeviceModelLookup(com.gallarex.btbattery.network.DeviceInfo mapper) {
        this.mapper = mapper;
    }

    public RemoteDevice apply(PhysicalDevice device) {
        return GetDevicesUseCase.toAssociation(mapper, device);
    }
}
