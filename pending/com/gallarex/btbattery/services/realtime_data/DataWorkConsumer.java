package com.gallarex.btbattery.services.realtime_data;

import device.PhysicalDevice;

import java.util.function.Consumer;

import work.WorkState;

/**
 * Binds one device so that each WorkState received goes to DataWorkScheduler.handleWorkState.
 */
public final class DataWorkConsumer implements Consumer
{
    public final PhysicalDevice device;
    
    public DataWorkConsumer(final PhysicalDevice device) {
        this.device = device;
    }
    
    @Override
    public final void accept(final Object o) {
        // Any argument that is not a WorkState fails the cast with ClassCastException.
        DataWorkScheduler.handleWorkState(this.device, (WorkState)o);
    }
}
