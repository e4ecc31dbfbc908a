package collections;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * List helpers for entities that hold a list where a single element is expected.
 */
public final class ArrayConverter {

    private ArrayConverter() {
    }

    /**
     * The first element; an empty list throws NoSuchElementException.
     */
    public static <T> T first(List<T> list) {
        if (list.isEmpty())
            throw new NoSuchElementException("List is empty.");
        return list.get(0);
    }
}
