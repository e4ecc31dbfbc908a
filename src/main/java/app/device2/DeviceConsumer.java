/*
 * Wraps a battery controller as a raw Consumer that hands each accepted device to the static
 * queueDevice together with that controller.
 */
package app.device2;

import device.HostedDevice;


import java.util.function.Consumer;

public final class DeviceConsumer implements Consumer {
    public final BatteryController controller;

    public DeviceConsumer(BatteryController batteryController) {
        this.controller = batteryController;
    }

    @Override
    public final void accept(Object o) {
        // Input that is not a HostedDevice throws ClassCastException.
        BatteryController.queueDevice(this.controller, (HostedDevice) o);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
