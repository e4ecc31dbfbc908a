/*
 * Key mapper for indexByName that turns a position into the logical id of the device stored at
 * that position.
 */
package app.ble.multiplexer;

import java.util.function.Function;
import androidx.collection.SparseArrayCompat;

public final class SensorNameFunction implements Function {
    public final SparseArrayCompat keys;

    public SensorNameFunction(SparseArrayCompat devices) {
        this.keys = devices;
    }

    @Override
    public final Object apply(Object from) {
        return HubDeviceManager.nameOf(this.keys, (Integer) from);
    }
}
