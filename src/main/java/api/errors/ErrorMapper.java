package api.errors;

import java.io.IOException;
import java.util.function.Function;

import retrofit2.HttpException;

/**
 * Maps raw exceptions from the HTTP layer to typed domain exceptions.
 *
 * <p>This mapper handles:
 *
 * <ul>
 *   <li>{@link HttpException} - Transforms 4xx responses with an error body into {@link ClientErrorException}
 *   and all other HTTP errors into {@link HttpErrorException}
 *   <li>{@link IOException} - Transforms network failures into {@link NetworkException}
 *   <li>All other throwables - Wraps in {@link UnexpectedException}
 * </ul>
 */
public final class ErrorMapper implements Function<Throwable, ApiException> {

    @Override
    public ApiException apply(final Throwable throwable) {
        // HttpException is tested first, so it is always mapped by status, never as a
        // network failure.
        if (throwable instanceof HttpException httpException) {
            final var response = httpException.response();

            // A client error needs a response, a non-null body and a status from 400 to 499. For
            // example, 404 with a body gives ClientErrorException; 404 without a body, or 503,
            // gives HttpErrorException.
            if (response != null && response.errorBody() != null && httpException.code() >= 400 && httpException.code() < 500) {
                return new ClientErrorException(httpException, response.errorBody());
            } else {
                return new HttpErrorException(httpException);
            }
        } else if (throwable instanceof IOException ioException) {
            return new NetworkException(ioException);
        } else {
            // Null input also lands here and is wrapped with a null cause.
            return new UnexpectedException(throwable);
        }
    }
}
