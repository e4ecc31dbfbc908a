package app.protocol.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import protocol.CommandBuilder;

/**
 * Reads the requests a client writes to a hub (built by protocol.CommandBuilder): the operation,
 * the device handle, then its arguments.
 */
public final class RequestValidator {

    public interface RequestHandler {
        void onSubscribe(byte handle, byte[] attributes);

        void onRead(byte handle, byte attribute);

        void onUnsubscribe(byte handle, byte[] attributes);

        void onWrite(byte handle, byte attribute, ByteBuffer buffer);

        void onUnsubscribeAll(byte handle);
    }

    /**
     * Returns false, without calling the handler, for a request shorter than operation and
     * handle, an unknown operation, a read without exactly one attribute, a write without its
     * attribute, and an unsubscribe-all with arguments.
     */
    public boolean dispatch(byte[] request, RequestHandler handler) {
        if (request == null || request.length < 2) {
            return false;
        }
        byte handle = request[1];
        byte[] arguments = Arrays.copyOfRange(request, 2, request.length);
        switch (request[0]) {
            case CommandBuilder.READ:
                if (arguments.length != 1) {
                    return false;
                }
                handler.onRead(handle, arguments[0]);
                return true;
            case CommandBuilder.SUBSCRIBE:
                handler.onSubscribe(handle, arguments);
                return true;
            case CommandBuilder.UNSUBSCRIBE:
                handler.onUnsubscribe(handle, arguments);
                return true;
            case CommandBuilder.WRITE:
                if (arguments.length < 1) {
                    return false;
                }
                ByteBuffer payload = ByteBuffer.wrap(arguments, 1, arguments.length - 1).slice()
                        .order(ByteOrder.LITTLE_ENDIAN);
                handler.onWrite(handle, arguments[0], payload);
                return true;
            case CommandBuilder.UNSUBSCRIBE_ALL:
                if (arguments.length != 0) {
                    return false;
                }
                handler.onUnsubscribeAll(handle);
                return true;
            default:
                return false;
        }
    }
}
