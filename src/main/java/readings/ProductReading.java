package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * Remaining capacity, the word times the byte after it.
 */
@SuperBuilder
public final class ProductReading extends Reading {

    @Override
    public MeasurementType getType() {
        return MeasurementType.RemainingCapacity;
    }
}
