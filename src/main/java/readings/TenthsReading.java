package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * Current, signed, scaled by the reply's multiplier.
 */
@SuperBuilder
public final class TenthsReading extends Reading {

    @Override
    public MeasurementType getType() {
        return MeasurementType.Amperage;
    }
}
