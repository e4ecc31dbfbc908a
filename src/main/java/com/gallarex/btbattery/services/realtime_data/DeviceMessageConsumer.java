/*
 * Adapts DeviceCallbacks to a raw Consumer. Each accepted object is cast to PhysicalDevice and
 * passed to the target's onDeviceMessage, and any other argument type throws ClassCastException.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.PhysicalDevice;


import java.util.function.Consumer;

public final class DeviceMessageConsumer implements Consumer {
    public final DeviceCallbacks target;

    public DeviceMessageConsumer(DeviceCallbacks deviceCallbacks) {
        this.target = deviceCallbacks;
    }

    @Override
    public final void accept(Object object) {
        this.target.onDeviceMessage((PhysicalDevice) object);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
