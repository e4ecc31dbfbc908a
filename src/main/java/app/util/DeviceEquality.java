package app.util;

import java.util.Objects;

/**
 * Null-safe equality of ids, names and values: two nulls are equal, a null and a value are not.
 */
public class DeviceEquality {

    protected DeviceEquality() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean equal(Object first, Object second) {
        return areEqual(first, second);
    }
}
