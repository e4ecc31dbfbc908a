package app.reflect;

import callback.ResponseSource;
import io.reactivex.BackpressureStrategy;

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
    /** The hub server's name for bind: the getter's value on the source, whatever the trigger. */
    public static <S, R> io.reactivex.functions.Function<Object, R> select(final S source, final java.util.function.Function<? super S, ? extends R> getter) {
        return bind(source, getter);
    }

    public static Flowable resolveStatus(DeviceState state) {
        // The settings are the only state holder; their change callbacks are the changes. Their
        // names are the other way round: removeStringCallback registers, addStringCallback drops.
        ResponseSource settings = (ResponseSource) state;
        Flowable<String> changes = Flowable.create(emitter -> {
            ResponseSource.StringCallback callback = emitter::onNext;
            settings.removeStringCallback(callback);
            emitter.setCancellable(() -> settings.addStringCallback(callback));
        }, BackpressureStrategy.LATEST);
        return changes.map(bind(state, DeviceState::getStatus));
    }
}
