/*
 * Tests ints against a range fixed at construction, passing a value when from > value >= to;
 * ChargeCurve.stepTowards uses it to pick the curve levels below the current one, down to the
 * target.
 */
package app.battery3;


import java.util.function.IntPredicate;

public final class DescendingStepFilter implements IntPredicate {

    public final int from;

    public final int to;

    public DescendingStepFilter(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public IntPredicate and(IntPredicate intPredicate) {
        return IntPredicate.super.and(intPredicate);
    }

    @Override
    public IntPredicate negate() {
        return IntPredicate.super.negate();
    }

    @Override
    public IntPredicate or(IntPredicate intPredicate) {
        return IntPredicate.super.or(intPredicate);
    }

    @Override
    public final boolean test(int value) {
        // With from 90 and to 25, the value 90 fails while 75, 50 and 25 pass.
        return ChargeCurve.isInRangeDown(this.from, this.to, value);
    }
}
