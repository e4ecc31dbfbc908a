package app.ble.multiplexer;

import java.util.function.Consumer;

import app.hub.SwitchDevice;

/**
 * Forwards each SwitchDevice under the bound name. Any other argument type throws
 * ClassCastException.
 */
public final class NamedEventConsumer implements Consumer {
    public final String name;

    public NamedEventConsumer(String name) {
        this.name = name;
    }

    @Override
    public final void accept(Object o) {
        MultiplexerDevice.EventForwarder.forwardDeviceEvent(name, (SwitchDevice)o);
    }
}
