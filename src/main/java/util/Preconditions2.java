package util;

/**
 * Null guard for references that must still be there, such as a session that its callbacks
 * outlive: a null fails at once with the given message.
 */
public final class Preconditions2 {

    private Preconditions2() {
    }

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
