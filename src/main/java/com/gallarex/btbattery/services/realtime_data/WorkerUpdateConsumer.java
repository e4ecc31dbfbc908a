package com.gallarex.btbattery.services.realtime_data;

import java.util.function.Consumer;

public final class WorkerUpdateConsumer implements Consumer {
    public final DataReceivingWorker.DeviceRequest worker;

    public WorkerUpdateConsumer(DataReceivingWorker.DeviceRequest worker) {
        this.worker = worker;
    }

    /**
     * Throws ClassCastException unless obj is a DeviceLookup.Callback, then hands it to
     * logLockReleased.
     */
    @Override
    public final void accept(Object obj) {
        DataReceivingWorker.logLockReleased(this.worker, (DeviceLookup.Callback) obj);
    }
}
