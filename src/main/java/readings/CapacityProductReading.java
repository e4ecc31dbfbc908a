package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * Designed capacity, the word times the byte after it.
 */
@SuperBuilder
public final class CapacityProductReading extends Reading {

    @Override
    public MeasurementType getType() {
        return MeasurementType.DesignedCapacity;
    }
}
