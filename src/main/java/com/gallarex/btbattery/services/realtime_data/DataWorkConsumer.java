package com.gallarex.btbattery.services.realtime_data;

import device.PhysicalDevice;

import java.util.function.Consumer;

import androidx.work.WorkInfo;

/**
 * Binds one device so that each WorkInfo received goes to DataWorkScheduler.handleWorkState.
 */
public final class DataWorkConsumer implements Consumer
{
    public final PhysicalDevice device;
    
    public DataWorkConsumer(final PhysicalDevice device) {
        this.device = device;
    }
    
    @Override
    public final void accept(final Object o) {
        // Any argument that is not a WorkInfo fails the cast with ClassCastException.
        DataWorkScheduler.handleWorkState(this.device, (WorkInfo)o);
    }
}
