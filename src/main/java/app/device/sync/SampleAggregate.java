/*
 * Aggregate over a list of Sample objects. The total sums their counts. The minimum maps each
 * element through ControllerSettings and keeps the smallest non-zero result.
 */
package app.device.sync;


import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class SampleAggregate implements Aggregate {
    private final List values;

    SampleAggregate(List aValues) {
        this.values = aValues;
    }

    private static boolean isNonZero(Long aLong) {
        return !aLong.equals(0L);
    }

    @Override // app.device.sync.Aggregate
    public long getMinimum() {
        // Zero results are filtered out, and 0 is returned when nothing is left; for example,
        // mapped values 0, 40 and 25 give 25.
        return (Long) values.stream().map(new ControllerSettings()).filter(value -> isNonZero((Long) value)).min((Comparator<Long>) Long::compareTo).orElse(0L);
    }

    @Override // app.device.sync.Aggregate
    public int getTotal() {
        int count = 0;
        Iterator sampleIterator = values.iterator();
        while (sampleIterator.hasNext()) {
            Sample sample = (Sample) sampleIterator.next();
            count += sample.getCount();
        }
        return count;
    }
}
