package app.collect;

import java.util.ArrayList;
import java.util.Collection;

/**
 * util.ListUtils's list factories under the names the settings screens call.
 */
public abstract class ListUtils extends util.ListUtils {

    public static <T> ArrayList<T> newMutableList() {
        return new ArrayList<>();
    }

    /**
     * A new modifiable list with the elements of the given collection, in its order.
     */
    public static <T> ArrayList<T> copyList(Collection<? extends T> elements) {
        return new ArrayList<>(elements);
    }
}
