/*
 * Wraps VoltmeterSimulator.subtractOffsetValue as a UnaryOperator by binding its first argument to
 * the value given at construction. andThen and compose only delegate to the interface defaults.
 */
package scheduler;


import java.util.function.Function;
import java.util.function.UnaryOperator;

//applies VoltmeterSimulator.subtractOffsetValue with a fixed first argument
public final class IntToValueFunction implements UnaryOperator {
    public final int value;

    public IntToValueFunction (int value) {
        this.value = value;
    }

    public Function andThen(Function function) {
        return UnaryOperator.super.andThen(function);
    }

    @Override
    public final Object apply(Object predicate) {
        int globalValue = value;
        // A non-Integer argument fails here with ClassCastException.
        Integer previous = (Integer)predicate;

        return VoltmeterSimulator.subtractOffsetValue(globalValue, previous);
    }

    public Function compose(Function function) {
        return UnaryOperator.super.compose(function);
    }

}
