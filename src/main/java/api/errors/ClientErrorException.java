package api.errors;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Represents a client-side HTTP error (4xx responses).
 *
 * <p>This exception wraps a 4xx HTTP response and contains the parsed error
 * body.
 */
public final class ClientErrorException extends ApiException {

    private final HttpException httpException;
    private final ResponseBody errorBody;

    /**
     * The cause is kept twice: once as the exception cause and once typed, so getStatusCode needs
     * no cast.
     */
    public ClientErrorException(final HttpException cause, final ResponseBody errorBody) {
        super(cause);
        this.httpException = cause;
        this.errorBody = errorBody;
    }

    /**
     * Returns the HTTP status code (4xx).
     */
    public int getStatusCode() {
        return httpException.code();
    }
}
