package app.device2;

import device.HostedDevice;

import java.util.function.Consumer;

public final class DeviceConsumer2 implements Consumer {
    public final DeviceOwner owner;

    public DeviceConsumer2(DeviceOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object thermostat) {
        // Throws ClassCastException for any element that is not a HostedDevice.
        DeviceOwner.onDeviceAdded(this.owner, (HostedDevice) thermostat);
    }
}
