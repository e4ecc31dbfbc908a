package app.devices4;

import app.hub.MultiplexedDevice;

import java.util.function.Function;

/**
 * Raw Function that gives a multiplexed device's identifier. Other input fails the cast.
 */
public final class MultiplexedDeviceIdMapper implements Function {

    @Override
    public final Object apply(Object device) {
        return ((MultiplexedDevice) device).getIdentifier();
    }
}
