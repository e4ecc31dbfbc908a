package app.device;

import devices.model.ZalrevelPirDevice;

import java.util.function.Function;

/**
 * Raw Function that gives a PIR sensor's logical id. Other input fails the cast.
 */
public final class DeviceIdFunction implements Function {

    @Override
    public final Object apply(Object device) {
        return ((ZalrevelPirDevice) device).getLogicalId();
    }
}
