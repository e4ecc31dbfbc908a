package util;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Turns a collection into a typed array.
 */
public final class ArrayConverter {

    private ArrayConverter() {
    }

    /**
     * A new array of the given element type holding the collection's elements in its iteration
     * order.
     */
    public static Object[] toArray(Collection<?> items, Class<?> type) {
        Object[] array = (Object[]) Array.newInstance(type, items.size());
        return items.toArray(array);
    }
}
