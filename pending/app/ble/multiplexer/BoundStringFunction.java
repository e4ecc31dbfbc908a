/*
 * Adapts MultiplexerDevice.applyBoundString to a one-argument Function by fixing the owner,
 * category and name when the object is constructed.
 */
package app.ble.multiplexer;

import device.DeviceCategory;

import java.util.function.Function;

public final class BoundStringFunction implements Function {
    public final MultiplexerDevice owner;
    public final DeviceCategory type;
    public final String name;

    public BoundStringFunction(MultiplexerDevice owner, DeviceCategory type, String name) {
        this.owner = owner;
        this.type = type;
        this.name = name;
    }

    @Override
    public final Object apply(Object o) {
        // A non-String argument throws ClassCastException before the static call runs.
        return MultiplexerDevice.applyBoundString(owner, type, name, (String) o);
    }
}
