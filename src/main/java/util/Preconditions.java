package util;

/**
 * Guards for the app's own rules: a false condition fails the call at once with an exception
 * that tells an argument fault from a state fault.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void check(boolean condition) {
        checkState(condition);
    }
}
