package api.errors;

import java.io.IOException;

/**
 * Represents a network-level failure.
 *
 * <p>This exception wraps an {@link IOException} raised by the underlying connection.
 */
public final class NetworkException extends ApiException {

    /**
     * Accepts only IOException. Other throwables map to UnexpectedException.
     */
    public NetworkException(final IOException cause) {
        super(cause);
    }
}
