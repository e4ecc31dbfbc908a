package protocol;

/**
 * Builds the requests a client writes to a hub: the operation, the device handle, then its
 * arguments. The hub reads them with app.protocol.message.RequestValidator.
 */
public final class CommandBuilder {
    public static final byte READ = 1;
    public static final byte SUBSCRIBE = 2;
    public static final byte UNSUBSCRIBE = 3;
    public static final byte WRITE = 4;
    public static final byte UNSUBSCRIBE_ALL = 5;

    private static byte[] build(byte operation, byte handle, byte[] arguments) {
        byte[] request = new byte[2 + arguments.length];
        request[0] = operation;
        request[1] = handle;
        System.arraycopy(arguments, 0, request, 2, arguments.length);
        return request;
    }

    public byte[] buildAttributeRequest(byte handle, byte attribute) {
        return build(READ, handle, new byte[] {attribute});
    }

    /**
     * Subscribes to the event codes listed in command.
     */
    public byte[] buildMessage(byte handle, byte[] command) {
        return build(SUBSCRIBE, handle, command);
    }

    public byte[] buildUnsubscribe(byte handle) {
        return build(UNSUBSCRIBE_ALL, handle, new byte[0]);
    }

    public byte[] buildCommand(byte handle, byte attribute, byte[] payload) {
        byte[] arguments = new byte[1 + payload.length];
        arguments[0] = attribute;
        System.arraycopy(payload, 0, arguments, 1, payload.length);
        return build(WRITE, handle, arguments);
    }
}
