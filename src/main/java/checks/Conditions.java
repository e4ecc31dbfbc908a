package checks;

/**
 * State checks that must hold where they are made.
 */
public final class Conditions {

    private Conditions() {
    }

    /**
     * Throws IllegalStateException when the condition is false.
     */
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Check failed.");
        }
    }
}
