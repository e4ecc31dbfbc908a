package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * One value parsed from a SmartBat reply. The subclass tells which measurement it is; the
 * session dispatches on getType() and casts to the subclass of that type.
 */
@SuperBuilder
public abstract class Reading {

    private final int value;

    public int getValue() {
        return value;
    }

    public abstract MeasurementType getType();
}
