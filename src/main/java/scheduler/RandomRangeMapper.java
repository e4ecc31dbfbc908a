/*
 * Turns each boxed Integer into count random ints within jitter of it, both ends inclusive, for
 * the voltmeter sweeps' flatMapToInt.
 */
package scheduler;

import java.util.function.Function;

public final class RandomRangeMapper implements Function {
    public final int count;
    public final int jitter;

    public RandomRangeMapper(int count, int jitter) {
        this.count = count;
        this.jitter = jitter;
    }

    @Override
    public final Object apply(Object o) {
        return VoltmeterSimulator.randomInRangeStream(this.count, this.jitter, (Integer) o);
    }
}
