package app.pir;

import devices.model.ZalrevelPirDevice;

import java.util.function.Function;

/**
 * Whether movement seen by this PIR turns the screen on: the PIR's own "screen fired" setting.
 * Input other than a ZalrevelPirDevice fails the cast.
 */
public final class WakeCheckFunction implements Function<Object, Boolean> {

    @Override
    public Boolean apply(Object pir) {
        return ((ZalrevelPirDevice) pir).isScreenFired();
    }
}
