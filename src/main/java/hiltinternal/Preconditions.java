package hiltinternal;

/**
 * Hilt's state check, under the name the screens' Hilt bases call it by: throws
 * IllegalStateException with the formatted message when the expression is false.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkState(boolean expression, String message, Object... args) {
        dagger.hilt.internal.Preconditions.checkState(expression, message, args);
    }
}
