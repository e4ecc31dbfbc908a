package domain;

import io.reactivex.Completable;

/**
 * Use case that answers only with completion or an error. The parameters' type is up to each
 * use case.
 */
public abstract class CompletableUseCase {

    protected abstract Completable buildUseCase(Object params);

    /**
     * Builds the request for the given parameters; nothing runs before it is subscribed.
     */
    public Completable execute(Object params) {
        return buildUseCase(params);
    }
}
