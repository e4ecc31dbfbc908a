/*
 * Adapts a static LogicalConnectionsManager helper into a raw Consumer. The manager and the
 * controller API are fixed at construction, and each accepted object is forwarded with them to
 * forwardSubscribe.
 */
package app.connection;

import device.HostedDevice;

import app.ble.multiplexer.ControllerApi;


import java.util.function.Consumer;

public final class ClientDispatch implements Consumer {
    public final LogicalConnectionsManager logicalConnectionsManager;
    public final ControllerApi controllerApi;

    public ClientDispatch(LogicalConnectionsManager logicalConnectionsManager, ControllerApi controllerApi) {
        this.logicalConnectionsManager = logicalConnectionsManager;
        this.controllerApi = controllerApi;
    }

    @Override
    public final void accept(Object obj) {
        // The argument is cast to HostedDevice, so any other type throws ClassCastException before
        // forwardSubscribe runs.
        LogicalConnectionsManager.forwardSubscribe(this.logicalConnectionsManager, this.controllerApi, (HostedDevice) obj);
    }

    /**
     * Delegates to the interface default, so the combined consumer runs this accept first and then
     * the given one, and skips the second if the first throws.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
