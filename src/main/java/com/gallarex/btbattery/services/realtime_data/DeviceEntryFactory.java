/*
 * Serves as the mapping function for getOrCreateEntry's computeIfAbsent on the devices map. apply
 * receives the logical-id key and returns a new accumulator built by createSessionFor for the
 * captured device, and computeIfAbsent then stores it under that key.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.HostedDevice;


import java.util.function.Function;

public final class DeviceEntryFactory implements Function {
    public final DeviceDataManager manager;
    public final HostedDevice device;

    public DeviceEntryFactory(DeviceDataManager deviceDataManager, HostedDevice hostedDevice) {
        this.manager = deviceDataManager;
        this.device = hostedDevice;
    }

    @Override
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object object) {
        return DeviceDataManager.createSessionFor(this.manager, this.device, (String) object);
    }

    @Override
    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
