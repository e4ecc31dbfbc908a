/*
 * Binds a RealtimeDataService and a device so each accepted DeviceEvent goes to the static
 * RealtimeDataService.dispatchOwner; a non-DeviceEvent argument throws ClassCastException.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.PhysicalDevice;

import device.events2.DeviceEvent;

import java.util.function.Consumer;

public final class DeviceOwnerConsumer implements Consumer
{
    public final RealtimeDataService owner;
    public final PhysicalDevice device;
    
    public DeviceOwnerConsumer(final RealtimeDataService owner, final PhysicalDevice device) {
        this.owner = owner;
        this.device = device;
    }
    
    @Override
    public final void accept(final Object o) {
        RealtimeDataService.dispatchOwner(this.owner, this.device, (DeviceEvent)o);
    }
}
