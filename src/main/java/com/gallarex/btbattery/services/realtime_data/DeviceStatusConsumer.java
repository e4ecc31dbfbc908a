/*
 * StatusListener.onCreated passes this raw Consumer to Optional.ifPresent on the push scheduler's
 * next deadline. The value is cast to HubRemoteId and, through StatusListener.forwardSnapshot,
 * reaches DeviceCallbacks.onData together with the captured device.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.HostedDevice;

import app.hub.HubRemoteId;


import java.util.function.Consumer;

public final class DeviceStatusConsumer
implements Consumer {
    public final StatusListener listener;
    public final HostedDevice device;

    public DeviceStatusConsumer(StatusListener statusListener, HostedDevice hostedDevice) {
        this.listener = statusListener;
        this.device = hostedDevice;
    }

    @Override
    public final void accept(Object object) {
        StatusListener.forwardSnapshot(this.listener, this.device, (HubRemoteId) object);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
