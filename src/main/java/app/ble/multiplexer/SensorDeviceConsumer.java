/*
 * Serves as the Optional.ifPresent target that stores each built device in the manager under the
 * entry's type, by calling HubDeviceListener.addDevice with the held listener and payload.
 */
package app.ble.multiplexer;

import device.VirtualDevice;

import frame.codec.NamedBytePayload;

import java.util.function.Consumer;

public final class SensorDeviceConsumer implements Consumer {
    public final HubDeviceListener owner;
    public final NamedBytePayload sink;

    public SensorDeviceConsumer(HubDeviceListener deviceListener, NamedBytePayload namedBytePayload) {
        this.owner = deviceListener;
        this.sink = namedBytePayload;
    }

    @Override
    public final void accept(Object obj) {
        HubDeviceListener.addDevice(this.owner, this.sink, (VirtualDevice) obj);
    }
}
