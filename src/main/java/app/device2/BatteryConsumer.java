/*
 * Adapts a PirDataHandler to Consumer: each accepted object is cast to HostedDevice and passed
 * with the owner to PirDataHandler.onDeviceAdded.
 */
package app.device2;

import device.HostedDevice;

import java.util.function.Consumer;

public final class BatteryConsumer implements Consumer {
    public final PirDataHandler owner;

    public BatteryConsumer(PirDataHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object device) {
        PirDataHandler.onDeviceAdded(this.owner, (HostedDevice) device);
    }
}
