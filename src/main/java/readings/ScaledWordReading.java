package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * Temperature in hundredths of a kelvin (the word times 10).
 */
@SuperBuilder
public final class ScaledWordReading extends Reading {

    @Override
    public MeasurementType getType() {
        return MeasurementType.Temperature;
    }
}
