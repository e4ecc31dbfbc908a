package app.device.sync;

import j$.util.function.Function$_CC;

import java.util.function.Function;

/**
 * Passes each Integer, with the held accumulator, to FailureUpdater.toFailure. Other types fail
 * the cast; null passes through.
 */
public final class ValueMapper implements Function {
    public final FailureUpdater accumulator;

    public ValueMapper(FailureUpdater anAccumulator) {
        accumulator = anAccumulator;
    }

    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object value) {
        return FailureUpdater.toFailure(accumulator, (Integer) value);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
