/*
 * Function that pairs each PhysicalDevice with a fixed DeviceInfo, producing a DeviceRequest
 * through FetchDevicesUseCase.createPageRequest.
 */
package app.usecase;

import com.gallarex.btbattery.network.DeviceInfo;

import device.PhysicalDevice;


import java.util.function.Function;

public final class DeviceRequestMapper implements Function {
    public final DeviceInfo deviceInfo;

    public DeviceRequestMapper(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Any argument other than a PhysicalDevice fails the cast with ClassCastException.
     */
    @Override
    public final Object apply(Object obj) {
        return FetchDevicesUseCase.createPageRequest(this.deviceInfo, (PhysicalDevice) obj);
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
