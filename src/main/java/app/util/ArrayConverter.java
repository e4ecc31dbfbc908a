package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ArrayConverter {

    /**
     * Splits the items, in their iteration order, into consecutive lists of the given size; the
     * last list may be shorter. No items give no lists.
     */
    public static <T> List<List<T>> partition(Collection<T> items, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("size must be positive: " + size);
        }
        List<List<T>> parts = new ArrayList<>();
        List<T> part = new ArrayList<>(size);
        for (T item : items) {
            part.add(item);
            if (part.size() == size) {
                parts.add(part);
                part = new ArrayList<>(size);
            }
        }
        if (!part.isEmpty()) {
            parts.add(part);
        }
        return parts;
    }
}
