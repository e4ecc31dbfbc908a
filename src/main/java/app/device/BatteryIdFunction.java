package app.device;

import app.battery2.BatteryDevice;

import java.util.function.Function;

/**
 * Raw Function that gives a battery's logical id. Other input fails the cast.
 */
public final class BatteryIdFunction implements Function {

    @Override
    public final Object apply(Object device) {
        return ((BatteryDevice) device).getLogicalId();
    }
}
