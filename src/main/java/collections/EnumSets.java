package collections;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Fixed sets of enum constants; of() and ofAll() give the same.
 */
public final class EnumSets {

    private EnumSets() {
    }

    @SafeVarargs
    public static <E extends Enum<E>> Set<E> of(E first, E... rest) {
        return Collections.unmodifiableSet(EnumSet.of(first, rest));
    }

    @SafeVarargs
    public static <E extends Enum<E>> Set<E> ofAll(E first, E... rest) {
        return of(first, rest);
    }
}
