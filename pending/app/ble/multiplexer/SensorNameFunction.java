package app.ble.multiplexer;

import java.util.function.Function;

/**
 * Maps a position in keys to that device's logical id.
 */
public final class SensorNameFunction implements Function {
    public final n.h_2 keys;

    public SensorNameFunction(n.h_2 devices) {
        this.keys = devices;
    }

    @Override
    public final Object apply(Object from) {
        return HubDeviceManager.nameOf(this.keys, (Integer) from);
    }
}
