package com.gallarex.btbattery.services.realtime_data;

import java.util.function.Consumer;

public final class WorkerUpdateConsumer implements Consumer {
    public final DataReceivingWorker.DataReceiverListener worker;

    public WorkerUpdateConsumer(DataReceivingWorker.DataReceiverListener worker) {
        this.worker = worker;
    }

    /**
     * Throws ClassCastException unless obj is a DeviceLookup.DataPacket, then hands it to
     * onLockReleased.
     */
    @Override
    public final void accept(Object obj) {
        DataReceivingWorker.onLockReleased(this.worker, (DeviceLookup.DataPacket) obj);
    }
}
