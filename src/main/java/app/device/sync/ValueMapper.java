/*
 * Function adapter that casts each input to Integer and passes it, together with the held
 * FailureUpdater, to FailureUpdater.toFailure. Any other input type fails the cast.
 */
package app.device.sync;


import java.util.function.Function;

public final class ValueMapper implements Function {
    public final FailureUpdater accumulator;

    public ValueMapper(FailureUpdater anAccumulator) {
        accumulator = anAccumulator;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object value) {
        return FailureUpdater.toFailure(accumulator, (Integer) value);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
