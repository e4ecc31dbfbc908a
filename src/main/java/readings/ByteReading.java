package readings;

import lombok.experimental.SuperBuilder;

import valbevex.MeasurementType;

/**
 * State of charge in percent, the reply's first byte.
 */
@SuperBuilder
public final class ByteReading extends Reading {

    @Override
    public MeasurementType getType() {
        return MeasurementType.StateOfCharge;
    }
}
