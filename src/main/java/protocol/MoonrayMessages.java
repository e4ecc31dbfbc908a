package protocol;

/**
 * Event codes a client subscribes to for Peldevik controllers (see MessageParser for their payloads).
 */
public final class MoonrayMessages {
    public static final byte[] PELDEVIK_COMMAND = {-2, -1, 1, 2, 3, 4, 5, 6};

    private MoonrayMessages() {
    }
}
