package collections;

import java.util.HashSet;
import java.util.Set;

/**
 * New empty sets for the fields that track ids; newSet(), createSet() and create() give the same.
 */
public final class SetFactory {

    private SetFactory() {
    }

    public static <T> Set<T> newSet() {
        return new HashSet<>();
    }

    public static <T> Set<T> createSet() {
        return newSet();
    }

    public static <T> Set<T> create() {
        return newSet();
    }
}
