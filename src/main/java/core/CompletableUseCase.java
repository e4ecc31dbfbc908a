package core;

import io.reactivex.Completable;

import org.jetbrains.annotations.NotNull;

/**
 * Use case that answers only with completion or an error.
 *
 * @param <P> the parameters
 */
public abstract class CompletableUseCase<P> {

    protected abstract @NotNull Completable run(@NotNull P in);

    /**
     * Builds the request for the given parameters; nothing runs before it is subscribed.
     */
    public @NotNull Completable execute(@NotNull P in) {
        return run(in);
    }
}
