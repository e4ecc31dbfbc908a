package statistics;

import app.energy.EnergyStats;

import java.util.function.Function;

/**
 * Reads the first timestamp of an EnergyStats item, in epoch milliseconds.
 */
public final class TimestampMapper implements Function {

    @Override
    public final Object apply(Object stats) {
        return ((EnergyStats) stats).getFirstTimestamp();
    }
}
