package api.errors;

import retrofit2.HttpException;

/**
 * Represents an HTTP error that is not a client error with an error body.
 *
 * <p>This exception wraps the HTTP exception, which is available as the cause.
 */
public final class HttpErrorException extends ApiException {

    private final HttpException httpException;

    public HttpErrorException(final HttpException cause) {
        super(cause);
        this.httpException = cause;
    }

    /**
     * Narrows the return type. The cast holds because the constructor accepts only an
     * HttpException as the cause.
     */
    @Override
    public HttpException getCause() {
        return (HttpException) super.getCause();
    }
}
