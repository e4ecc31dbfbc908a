/*
 * Checks how AverageStats merges a map of member SourceReadings into one group StatsSource: a
 * member without signal is left out of the time average, counted at the others' mean in the peak,
 * and its zero timestamp is not taken as the earliest; with no usable member every value falls
 * back to empty or zero.
 */
package app.battery4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.LinkedHashMap;
import java.util.Map;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import device.PhysicalDeviceType;

import org.junit.Test;

/**
 * A battery group's readings, combined from its members' readings.
 */
public class GroupStatsTest {

    @Test
    public void membersWithoutSignalCountAtTheMeanOfTheOthers() {
        Map<String, SourceReading> members = new LinkedHashMap<>();
        members.put("a", member(SignalStrength.HighSignal, 100, 30, 1_000L));
        members.put("b", member(SignalStrength.LowSignal, 200, 50, 4_000L));
        members.put("c", member(SignalStrength.NoSignal, 900, 90, 0L));
        StatsSource group = new AverageStats(members, new UsageTracker());

        // Capacities 100 and 200 have a mean of 150, which stands in for c's 900: 100 + 200 + 150
        // = 450.
        assertEquals(450, group.getPeak());
        // Only a and b count: (30 + 50) / 2 = 40; c's 90 minutes would change it.
        assertEquals(40, group.getOptionalCode().getAsInt());
        // The earliest reading that was taken at all.
        assertEquals(1_000L, group.getUptime());
        // One member high, one low and one without signal give the group the Partial state.
        assertEquals(SignalAggregate.Partial, group.getPrimaryState());
    }

    @Test
    public void groupWithoutUsableMembersHasNoEstimate() {
        Map<String, SourceReading> members = new LinkedHashMap<>();
        members.put("a", member(SignalStrength.NoSignal, 100, 30, 0L));
        StatsSource group = new AverageStats(members, new UsageTracker());

        assertEquals(0, group.getPeak());
        assertFalse(group.getOptionalCode().isPresent());
        assertEquals(0L, group.getUptime());
        assertEquals(SignalAggregate.Establishing, group.getPrimaryState());
    }

    /**
     * The current argument is stored as the capacity; the expected peaks above follow from these
     * values.
     */
    private static SourceReading member(SignalStrength signal, int current, int minutesLeft, long timestamp) {
        SourceReading reading = new SourceReading(PhysicalDeviceType.ValbeVex);
        reading.setSignalStrength(signal);
        reading.setCapacity(current);
        reading.setTimeRemaining(minutesLeft);
        reading.setTimestamp(timestamp);
        return reading;
    }
}
