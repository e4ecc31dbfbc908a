package protocol;

/**
 * Event codes a client subscribes to for Peldevik Boost controllers (see MessageParser for their payloads).
 */
public final class MoonrayBoostMessages {
    public static final byte[] PELDEVIK_BOOST_COMMAND = {-2, -1, 1, 2, 3};

    private MoonrayBoostMessages() {
    }
}
