package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * Pack voltage, the reply's little-endian word.
 */
@SuperBuilder
public final class WordReading extends Reading {

    @Override
    public MeasurementType getType() {
        return MeasurementType.Voltage;
    }
}
