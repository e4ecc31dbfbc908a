/*
 * Adapts a SwitcherCoordinator to Consumer: each accepted object is cast to HostedDevice and
 * passed with the owner to onDeviceAdded.
 */
package app.device2;

import device.HostedDevice;

import java.util.function.Consumer;

public final class DeviceConsumer2 implements Consumer {
    public final SwitcherCoordinator owner;

    public DeviceConsumer2(SwitcherCoordinator owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object thermostat) {
        SwitcherCoordinator.onDeviceAdded(this.owner, (HostedDevice) thermostat);
    }
}
