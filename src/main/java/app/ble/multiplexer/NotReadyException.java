package app.ble.multiplexer;

import java.io.IOException;

/**
 * The multiplexer answered a request with status 1: it is not ready yet.
 */
public final class NotReadyException extends IOException {

    public NotReadyException(String message) {
        super(message);
    }
}
