package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * A reply that reports an error.
 */
@SuperBuilder
public final class ErrorReading extends Reading {

    @Override
    public MeasurementType getType() {
        return MeasurementType.Error;
    }
}
