package collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Lists from collections or from their elements, in iteration order.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * A new list holding the collection's elements.
     */
    public static <T> List<T> toList(Collection<? extends T> collection) {
        return new ArrayList<>(collection);
    }

    /**
     * A read-only list of the elements.
     */
    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return Collections.unmodifiableList(Arrays.asList(elements));
    }
}
