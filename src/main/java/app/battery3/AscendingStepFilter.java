/*
 * Tests ints against a range fixed at construction, passing a value when from < value <= to;
 * ChargeCurve.stepTowards uses it to pick the curve levels above the current one, up to the
 * target.
 */
package app.battery3;


import java.util.function.IntPredicate;

public final class AscendingStepFilter implements IntPredicate {

    public final int from;

    public final int to;

    public AscendingStepFilter(int from, int to) {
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
        // With from 25 and to 75, the value 25 fails while 50 and 75 pass.
        return ChargeCurve.isInRangeUp(this.from, this.to, value);
    }
}
