package domain;

import io.reactivex.Single;

/**
 * Use case that answers with one value. The parameters' type is up to each use case.
 */
public abstract class SingleUseCase {

    protected abstract Single buildUseCase(Object params);

    /**
     * Builds the request for the given parameters; nothing runs before it is subscribed.
     */
    public Single execute(Object params) {
        return buildUseCase(params);
    }
}
