package util;

import java.util.HashSet;
import java.util.Set;

/**
 * New empty sets for the fields that track ids.
 */
public final class SetFactory {

    private SetFactory() {
    }

    public static <T> Set<T> newSet() {
        return new HashSet<>();
    }
}
