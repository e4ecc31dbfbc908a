/*
 * Value mapper for indexByName that turns a position into the array key stored there. For example,
 * position 0 of {5: A} gives 5.
 */
package app.ble.multiplexer;

import java.util.function.Function;
import androidx.collection.SparseArrayCompat;

public final class SensorValueFunction implements Function {
    public final SparseArrayCompat values;

    public SensorValueFunction(SparseArrayCompat devices) {
        this.values = devices;
    }

    @Override
    public final Object apply(Object from) {
        return this.values.keyAt((Integer) from);
    }
}
