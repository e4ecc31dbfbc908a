package util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Factories for the lists the app fills.
 */
public abstract class ListUtils {

    /**
     * An empty list that can't be changed.
     */
    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    public static <T> ArrayList<T> newList() {
        return new ArrayList<>();
    }

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }

    public static <T> ArrayList<T> newList(int capacity) {
        return new ArrayList<>(capacity);
    }

    public static <T> ArrayList<T> newListWithCapacity(int capacity) {
        return new ArrayList<>(capacity);
    }
}
