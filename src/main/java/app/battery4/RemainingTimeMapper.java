package app.battery4;

import java.util.function.Function;

/**
 * Maps a member's reading to the time it was taken (epoch ms, 0 when none), which a group
 * reports as the uptime of its members, as StatsView does for one reading.
 */
final class RemainingTimeMapper implements Function<SourceReading, Long> {

    @Override
    public Long apply(SourceReading reading) {
        return reading.getTimestamp();
    }
}
