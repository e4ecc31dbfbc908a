package app.device.mapping;

import app.voltmeter4.VoltmeterEnergyStats;

import java.util.function.Function;

/**
 * Gives the time of a voltmeter energy stat, in epoch millis.
 */
public final class TimestampMapper implements Function<VoltmeterEnergyStats, Long> {

    @Override
    public Long apply(VoltmeterEnergyStats stats) {
        return stats.getTimestamp();
    }
}
