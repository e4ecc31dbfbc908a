package core;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

/**
 * Use case that answers with a stream of values.
 *
 * @param <T> the values
 * @param <P> the parameters
 */
public abstract class ObservableUseCase<T, P> {

    public abstract @NotNull Observable<T> execute(@NotNull P in);
}
