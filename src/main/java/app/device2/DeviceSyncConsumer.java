package app.device2;

import device.HostedDevice;

import java.util.function.Consumer;

/**
 * Passes each element to PeldevikDataCollector.syncDevice. An element that is not a HostedDevice
 * throws ClassCastException.
 */
public final class DeviceSyncConsumer implements Consumer {
    public final PeldevikDataCollector handler;

    public DeviceSyncConsumer(PeldevikDataCollector handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object obj) {
        PeldevikDataCollector.addDevice(this.handler, (HostedDevice) obj);
    }
}
