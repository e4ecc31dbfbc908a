package app.history;

import app.reflect.Temperature;

import java.util.function.Function;

/**
 * Turns a stored reading, in Kelvin, back into a Temperature.
 */
public final class Battery implements Function<Float, Temperature> {

    @Override
    public Temperature apply(Float kelvin) {
        return Temperature.fromKelvin(kelvin);
    }
}
