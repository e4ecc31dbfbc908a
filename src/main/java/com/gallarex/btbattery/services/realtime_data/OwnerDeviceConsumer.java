/*
 * Holds a RealtimeDataService.DeviceEventListener and forwards each accepted PhysicalDevice to the
 * static removeDevice; any other argument type fails the cast with ClassCastException.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.PhysicalDevice;

import java.util.function.Consumer;

public final class OwnerDeviceConsumer implements Consumer
{
    public final RealtimeDataService.DeviceEventListener owner;
    
    public OwnerDeviceConsumer(final RealtimeDataService.DeviceEventListener owner) {
        this.owner = owner;
    }
    
    @Override
    public final void accept(final Object o) {
        RealtimeDataService.DeviceEventListener.removeDevice(this.owner, (PhysicalDevice)o);
    }
}
