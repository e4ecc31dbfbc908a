package collections;

import java.util.ArrayList;

/**
 * util.ListUtils's list factories, with a copy of what an iterable holds.
 */
public abstract class ListUtils extends util.ListUtils {

    /**
     * A new modifiable list with the elements of the given iterable, in its order.
     */
    public static <T> ArrayList<T> newArrayList(Iterable<? extends T> elements) {
        ArrayList<T> list = new ArrayList<>();
        for (T element : elements) {
            list.add(element);
        }
        return list;
    }

    /**
     * A new modifiable list holding the given elements in their order.
     */
    @SafeVarargs
    public static <T> ArrayList<T> asArrayList(T... elements) {
        return new ArrayList<>(java.util.Arrays.asList(elements));
    }

    @SafeVarargs
    public static <T> ArrayList<T> asList(T... elements) {
        return asArrayList(elements);
    }
}
