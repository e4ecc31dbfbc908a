package protocol;

/**
 * Event codes a client subscribes to for switchers (see MessageParser for their payloads).
 */
public final class SwitcherMessages {
    public static final byte[] SWITCHER_COMMAND = {-2, -1, 1, 2};

    private SwitcherMessages() {
    }
}
