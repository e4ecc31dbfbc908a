package app.connection;

import app.ble.multiplexer.ControllerApi;
import app.hub.MultiplexedDevice;

import java.util.function.Consumer;

/**
 * Writes each child device of a hub to the hub's controller session.
 */
final class SessionCloseConsumer implements Consumer<Object> {

    private final ControllerApi controller;

    SessionCloseConsumer(ControllerApi controller) {
        this.controller = controller;
    }

    @Override
    public void accept(Object child) {
        DeviceManager.applyDeviceValue(controller, (MultiplexedDevice) child);
    }
}
