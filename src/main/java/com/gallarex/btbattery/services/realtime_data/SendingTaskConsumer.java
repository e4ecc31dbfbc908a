/*
 * Raw Consumer that casts each value to DeviceLookup.Callback, the lock-handle type
 * DataLockManager returns. It passes that handle with the captured request to
 * DataSendingWorker.onLockAcquired.
 */
package com.gallarex.btbattery.services.realtime_data;


import java.util.function.Consumer;

public final class SendingTaskConsumer implements Consumer {
    public final DataSendingWorker.DeviceRequest owner;

    public SendingTaskConsumer(DataSendingWorker.DeviceRequest deviceRequest) {
        this.owner = deviceRequest;
    }

    @Override
    public final void accept(Object object) {
        DataSendingWorker.onLockAcquired(this.owner, (DeviceLookup.Callback) object);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
