package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * Full-charge capacity, the word times the byte after it.
 */
@SuperBuilder
public final class ProductValueReading extends Reading {

    @Override
    public MeasurementType getType() {
        return MeasurementType.FullChargeCapacity;
    }
}
