package api.errors;

/**
 * Represents an unexpected or unclassified error.
 *
 * <p>This exception wraps any throwable that does not fit into the other categories ({@link ClientErrorException},
 * {@link HttpErrorException}, or {@link NetworkException}).
 */
public final class UnexpectedException extends ApiException {

    /**
     * Takes any throwable, possibly null, because ErrorMapper passes its input unchanged.
     */
    public UnexpectedException(final Throwable cause) {
        super(cause);
    }
}
