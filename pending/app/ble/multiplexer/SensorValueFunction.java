package app.ble.multiplexer;

import java.util.function.Function;

/**
 * Supplies the map value for each position in indexByName.
 */
public final class SensorValueFunction implements Function {
    public final n.h_2 values;

    public SensorValueFunction(n.h_2 devices) {
        this.values = devices;
    }

    @Override
    public final Object apply(Object from) {
        return this.values.n((Integer) from);
    }
}
