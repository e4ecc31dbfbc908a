package collect;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * New empty sets: newSet() without order, newOrderedSet() keeping insertion order.
 */
public final class SetFactory {

    private SetFactory() {
    }

    public static <T> Set<T> newSet() {
        return new HashSet<>();
    }

    public static <T> Set<T> newOrderedSet() {
        return new LinkedHashSet<>();
    }
}
