/*
 * Adapts a DeviceEventListener to a raw Consumer. Each accepted object is cast to PhysicalDevice
 * and passed with the listener to DeviceEventListener.onSnapshotMessage, and any other argument
 * type throws ClassCastException.
 */
package com.gallarex.btbattery.services.realtime_data;

import com.gallarex.btbattery.services.realtime_data.RealtimeDataService.DeviceEventListener;
import device.PhysicalDevice;


import java.util.function.Consumer;

public final class SnapshotMessageConsumer implements Consumer {
    public final DeviceEventListener owner;

    public SnapshotMessageConsumer(DeviceEventListener owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object object) {
        DeviceEventListener.onSnapshotMessage(this.owner, (PhysicalDevice) object);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
