package api.errors;

/**
 * Base exception for all API-related errors.
 *
 * <p>This is the root of the exception hierarchy for API operations, providing a
 * unified exception handling approach.
 *
 * <p>Subclasses:
 *
 * <ul>
 *   <li>{@link ClientErrorException} - 4xx HTTP errors with an error body
 *   <li>{@link HttpErrorException} - Other HTTP errors
 *   <li>{@link NetworkException} - Network-level failures
 *   <li>{@link UnexpectedException} - Unclassified errors
 * </ul>
 */
public abstract class ApiException extends RuntimeException {

    /**
     * Only a cause is accepted. RuntimeException then takes its message from cause.toString() when
     * the cause is non-null.
     */
    protected ApiException(final Throwable cause) {
        super(cause);
    }
}
