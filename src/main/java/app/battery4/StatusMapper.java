package app.battery4;

import app.reflect.SignalStrength;

import java.util.function.Function;

/**
 * Maps a member's reading to its signal strength, the input of a group's aggregate state.
 */
final class StatusMapper implements Function<SourceReading, SignalStrength> {

    @Override
    public SignalStrength apply(SourceReading reading) {
        return reading.getSignalStrength();
    }
}
