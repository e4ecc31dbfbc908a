package protocol;

/**
 * Event codes a client subscribes to for voltmeters (see MessageParser for their payloads).
 */
public final class VoltmeterMessages {
    public static final byte[] VOLTMETER_COMMAND = {-2, -1, 1, 2};

    private VoltmeterMessages() {
    }
}
