/*
 * The Reading subtype whose getType reports Cycles, so the session handles its value as the cycle
 * count.
 */
package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * Charge cycle count.
 */
@SuperBuilder
public final class CountReading extends Reading {

    @Override
    public MeasurementType getType() {
        return MeasurementType.Cycles;
    }
}
