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
}
