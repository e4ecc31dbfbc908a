/*
 * Combines the readings in the inherited sources map with rules that differ per getter.
 * Max-capacity values of usable readings are summed, with each unusable reading filled in at the
 * usable mean. Capacity takes the largest usable value. Voltage and full-charge are averaged over
 * every reading, usable or not.
 */
package app.battery4;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

final class MeanStats extends SourceGroup {
    MeanStats(Map map, UsageTracker usageTracker) {
        super(map, usageTracker);
    }

    @Override // app.battery4.StatsSource
    public int getTemperature() {
        float average;
        int sum = 0;
        int usable = 0;
        int missing = 0;
        for (SourceReading sourceReading : (Collection<SourceReading>) this.sources.values()) {
            if (isUsable(sourceReading)) {
                sum += sourceReading.getMaxCapacity();
                usable++;
            } else {
                missing++;
            }
        }
        // Sources that can't be used count with the average of the usable ones.
        if (missing != 0) {
            if (usable != 0) {
                average = (float) sum / usable;
            } else {
                average = 0.0f;
            }
            // Example: usable values 40 and 60 with two unusable readings give a mean of 50, so
            // the result is 100 + 2 × 50 = 200. With none usable the result is 0.
            sum += (int) (missing * average);
        }
        return sum;
    }

    /**
     * Keeps the usable reading with the highest getCapacity. The strict comparison means that on a
     * tie the first one met in map order stays. With no usable reading it returns 0.
     */
    @Override // app.battery4.StatsSource
    public int getPeak() {
        SourceReading best = null;
        for (SourceReading sourceReading : (Collection<SourceReading>) this.sources.values()) {
            if (isUsable(sourceReading) && (best == null || best.getCapacity() < sourceReading.getCapacity())) {
                best = sourceReading;
            }
        }
        if (best == null) {
            return 0;
        }
        return best.getCapacity();
    }

    @Override // app.battery4.StatsSource
    public int getTotal() {
        // Guards the division by size below; an empty map gives 0.
        if (this.sources.isEmpty()) {
            return 0;
        }
        float total = 0.0f;
        Iterator it = this.sources.values().iterator();
        while (it.hasNext()) {
            total += ((SourceReading) it.next()).getVoltage();
        }
        // Float mean truncated toward zero: voltages 3 and 4 give 3.5, returned as 3.
        return (int) (total / this.sources.size());
    }

    @Override // app.battery4.StatsSource
    public int getErrors() {
        // Same scheme as getTotal, applied to getFullCharge: 10, 11 and 11 average to 10.67 and
        // return 10.
        if (this.sources.isEmpty()) {
            return 0;
        }
        float total = 0.0f;
        Iterator it = this.sources.values().iterator();
        while (it.hasNext()) {
            total += ((SourceReading) it.next()).getFullCharge();
        }
        return (int) (total / this.sources.size());
    }
}
