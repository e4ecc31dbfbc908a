package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * Remaining time, the reply's little-endian word.
 */
@SuperBuilder
public final class WordValueReading extends Reading {

    @Override
    public MeasurementType getType() {
        return MeasurementType.RemainingTime;
    }
}
