/*
 * Combines the readings in the inherited sources map into one figure per getter. Max-capacity
 * values of the readings isUsable accepts are averaged, and capacity values are summed with each
 * unusable reading filled in at the usable mean. Voltage and full-charge values are summed over
 * every reading, usable or not.
 */
package app.battery4;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

final class AverageStats extends SourceGroup {
    AverageStats(Map map, UsageTracker usageTracker) {
        super(map, usageTracker);
    }

    /**
     * Averages getMaxCapacity over usable readings, truncating toward zero: 7 and 8 give 7.5,
     * returned as 7. With no usable reading it returns 0 instead of dividing by zero.
     */
    @Override // app.battery4.StatsSource
    public int getTemperature() {
        int average;
        int sum = 0;
        int count = 0;
        for (SourceReading sourceReading : (Collection<SourceReading>) this.sources.values()) {
            if (isUsable(sourceReading)) {
                sum += sourceReading.getMaxCapacity();
                count++;
            }
        }
        if (count != 0) {
            average = (int) ((float) sum / count);
        } else {
            average = 0;
        }
        return average;
    }

    @Override // app.battery4.StatsSource
    public int getPeak() {
        float average;
        int sum = 0;
        int usable = 0;
        int missing = 0;
        for (SourceReading sourceReading : (Collection<SourceReading>) this.sources.values()) {
            if (isUsable(sourceReading)) {
                sum += sourceReading.getCapacity();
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
            // Example: usable capacities 10 and 20 plus one unusable reading give a mean of 15, so
            // the result is 30 + 15 = 45. When no reading is usable the mean is 0 and the sum
            // stays 0.
            sum += (int) (missing * average);
        }
        return sum;
    }

    /**
     * Skips the isUsable filter, so unusable readings add their voltage too; an empty map gives 0.
     */
    @Override // app.battery4.StatsSource
    public int getTotal() {
        int total = 0;
        Iterator it = this.sources.values().iterator();
        while (it.hasNext()) {
            total += ((SourceReading) it.next()).getVoltage();
        }
        return total;
    }

    /**
     * Like getTotal, sums getFullCharge over every reading without the isUsable filter.
     */
    @Override // app.battery4.StatsSource
    public int getErrors() {
        int total = 0;
        Iterator it = this.sources.values().iterator();
        while (it.hasNext()) {
            total += ((SourceReading) it.next()).getFullCharge();
        }
        return total;
    }
}
