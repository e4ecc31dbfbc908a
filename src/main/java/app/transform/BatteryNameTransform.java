package app.transform;

import app.common.Labeled;

import java.util.function.Function;

/**
 * Maps a battery entity to its unique id (its label), the name that battery events carry.
 */
public final class BatteryNameTransform implements Function<Object, String> {

    @Override
    public String apply(Object battery) {
        return ((Labeled) battery).getLabel();
    }
}
