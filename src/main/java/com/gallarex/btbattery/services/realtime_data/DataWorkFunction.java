/*
 * Captures a scheduler, device, ExistingWorkPolicy, timeout and tag so that a later list result
 * can be handed, with all five, to the static DataWorkScheduler.applyResults, whose return value
 * apply passes back unchanged.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.PhysicalDevice;

import java.time.Duration;

import java.util.List;

import androidx.work.ExistingWorkPolicy;

public final class DataWorkFunction implements DataWorkScheduler.ResultFunction
{
    public final DataWorkScheduler scheduler;
    public final PhysicalDevice device;
    public final ExistingWorkPolicy settings;
    public final Duration timeout;
    public final String tag;
    
    public DataWorkFunction(final DataWorkScheduler scheduler, final PhysicalDevice device, final ExistingWorkPolicy settings, final Duration timeout, final String tag) {
        this.scheduler = scheduler;
        this.device = device;
        this.settings = settings;
        this.timeout = timeout;
        this.tag = tag;
    }
    
    @Override
    public final Object apply(final Object o) {
        // A non-List argument fails this cast with ClassCastException before applyResults runs.
        return DataWorkScheduler.applyResults(this.scheduler, this.device, this.settings, this.timeout, this.tag, (List)o);
    }
}
