/*
 * Builds read-only sets, either from a collection or from one item.
 */
package app.collect;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Read-only sets of a fixed content.
 */
public final class EnumSets {

    private EnumSets() {
    }

    public static <E> Set<E> copyOf(Collection<? extends E> items) {
        // The LinkedHashSet copy keeps the items' first-seen order and drops duplicates.
        return Collections.unmodifiableSet(new LinkedHashSet<>(items));
    }

    public static <E> Set<E> singleton(E item) {
        return Collections.singleton(item);
    }
}
