package app.usecase;

import com.gallarex.btbattery.network.DeviceInfo;

import java.util.function.Function;

/**
 * Turns each DeviceInfo of a fetched page into the stream of DeviceRequests that
 * FetchDevicesUseCase.streamDevices builds for it.
 */
public final class DevicePageFlattener implements Function {

    @Override
    public final Object apply(Object deviceInfo) {
        return FetchDevicesUseCase.streamDevices((DeviceInfo) deviceInfo);
    }
}
