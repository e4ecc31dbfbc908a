/*
 * Lets a RedirectingEventHandler take HostedDevice values through a Consumer: each accepted value
 * is cast and passed with the handler to the static setLogicalDevice.
 */
package app.connection;

import device.HostedDevice;


import java.util.function.Consumer;

public final class HandlerDispatch implements Consumer {
    public final LogicalConnectionsManager.RedirectingEventHandler redirectingEventHandler;

    public HandlerDispatch(LogicalConnectionsManager.RedirectingEventHandler redirectingEventHandler) {
        this.redirectingEventHandler = redirectingEventHandler;
    }

    @Override
    public final void accept(Object obj) {
        // The handler is fixed at construction, so every accept call targets the same handler
        // instance.
        LogicalConnectionsManager.RedirectingEventHandler.setLogicalDevice(this.redirectingEventHandler, (HostedDevice) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
