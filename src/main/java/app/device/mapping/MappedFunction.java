/*
 * Wraps a Converter as a Function for stream mapping, casting each element to BatteryDevice first,
 * so elements of other types throw ClassCastException.
 */
package app.device.mapping;

import app.battery2.BatteryDevice;
import app.convert.Converter;

import java.util.function.Function;

public final class MappedFunction implements Function {
    public final Converter converter;

    public MappedFunction(Converter converter) {
        this.converter = converter;
    }

    @Override
    public final Object apply(Object obj) {
        return this.converter.convert((BatteryDevice) obj);
    }
}
