package app.ble.multiplexer;

import device.PhysicalDeviceType;

import java.util.function.Consumer;

import app.hub.SwitchDevice;

/**
 * Forwards each SwitchDevice with the bound name and physical type as a setup event. Any other
 * argument type throws ClassCastException.
 */
public final class NamedTypedConsumer implements Consumer {
    public final String name;
    public final PhysicalDeviceType type;

    public NamedTypedConsumer(String name, PhysicalDeviceType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public final void accept(Object o) {
        MultiplexerDevice.EventForwarder.forwardSetupEvent(name, type, (SwitchDevice)o);
    }
}
