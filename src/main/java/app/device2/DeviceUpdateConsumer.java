/*
 * Wraps a switcher controller as a raw Consumer that hands each accepted device to the static
 * queueDevice together with that controller.
 */
package app.device2;

import device.HostedDevice;


import java.util.function.Consumer;

public final class DeviceUpdateConsumer implements Consumer {
    public final SwitcherController controller;

    public DeviceUpdateConsumer(SwitcherController switcherController) {
        this.controller = switcherController;
    }

    @Override
    public final void accept(Object obj) {
        // Input that is not a HostedDevice throws ClassCastException.
        SwitcherController.queueDevice(this.controller, (HostedDevice) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
