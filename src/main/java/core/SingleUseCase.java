package core;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

/**
 * Use case that answers with one value.
 *
 * @param <T> the value
 * @param <P> the parameters
 */
public abstract class SingleUseCase<T, P> {

    protected abstract @NotNull Single<T> run(@NotNull P in);

    /**
     * Builds the request for the given parameters; nothing runs before it is subscribed.
     */
    public @NotNull Single<T> execute(@NotNull P in) {
        return run(in);
    }
}
