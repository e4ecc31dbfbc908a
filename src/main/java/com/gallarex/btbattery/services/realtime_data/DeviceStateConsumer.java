/*
 * Binds a RealtimeDataService and a DeviceIdentifier so each accepted DeviceEvent goes to the
 * static RealtimeDataService.dispatchState; other argument types throw ClassCastException.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.DeviceIdentifier;

import device.events2.DeviceEvent;

import java.util.function.Consumer;

public final class DeviceStateConsumer implements Consumer
{
    public final RealtimeDataService owner;
    public final DeviceIdentifier state;
    
    public DeviceStateConsumer(final RealtimeDataService owner, final DeviceIdentifier state) {
        this.owner = owner;
        this.state = state;
    }
    
    @Override
    public final void accept(final Object o) {
        RealtimeDataService.dispatchState(this.owner, this.state, (DeviceEvent)o);
    }
}
