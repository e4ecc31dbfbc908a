package app.history;

import app.reflect.Temperature;

import java.util.function.Function;

/**
 * Reads a Temperature in Kelvin, the unit in which readings are stored.
 */
public final class ToolbarBinding implements Function<Temperature, Float> {

    @Override
    public Float apply(Temperature temperature) {
        return temperature.getKelvin();
    }
}
