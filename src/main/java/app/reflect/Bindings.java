package app.reflect;

import io.reactivex.Flowable;

/**
 * Functions for the streams of a state holder: each emission is answered by reading the holder
 * again, so subscribers see the value the holder has now, not the emitted one.
 */
public abstract class Bindings {

    /**
     * A mapper that ignores its input and applies getter to source.
     */
    public static <S, R> io.reactivex.functions.Function<Object, R> bind(final S source, final java.util.function.Function<? super S, ? extends R> getter) {
        return ignored -> getter.apply(source);
    }

    /**
     * The state's status, read again on every change of the state.
     */
    public static Flowable resolveStatus(DeviceState state) {
        return state.getSubject().map(bind(state, DeviceState::getStatus));
    }
}
