package com.gallarex.btbattery.services.realtime_data;

import java.util.function.Consumer;

public final class WorkerInitConsumer implements Consumer {
    public final DataReceivingWorker.DeviceRequest worker;

    public WorkerInitConsumer(DataReceivingWorker.DeviceRequest worker) {
        this.worker = worker;
    }

    /**
     * Throws ClassCastException unless obj is a DeviceLookup.Callback, then passes it to
     * onLockAcquired.
     */
    @Override
    public final void accept(Object obj) {
        DataReceivingWorker.onLockAcquired(this.worker, (DeviceLookup.Callback) obj);
    }
}
