/*
 * Wraps a Converter as a Function so a stream can map MultiplexedDevice elements; input of any
 * other type fails the cast.
 */
package app.device.mapping;

import app.convert.Converter;
import app.hub.MultiplexedDevice;

import java.util.function.Function;

public final class DeviceInfoFunction implements Function {
    public final Converter converter;

    public DeviceInfoFunction(Converter converter) {
        this.converter = converter;
    }

    @Override
    public final Object apply(Object obj) {
        return this.converter.convert((MultiplexedDevice) obj);
    }
}
