package api.errors;

import http.HttpStatusException;

/**
 * Represents an HTTP error that is not a client error with an error body.
 *
 * <p>This exception wraps the HTTP exception, which is available as the cause.
 */
public final class HttpErrorException extends ApiException {

    private final HttpStatusException httpException;

    public HttpErrorException(final HttpStatusException cause) {
        super(cause);
        this.httpException = cause;
    }

    /**
     * Narrows the return type. The cast holds because the constructor accepts only an
     * HttpStatusException as the cause.
     */
    @Override
    public HttpStatusException getCause() {
        return (HttpStatusException) super.getCause();
    }
}
