package lists;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * util.ListUtils's list factories under the name some screens import, with a modifiable list made
 * from an array.
 */
public abstract class ListUtils extends util.ListUtils {

    /**
     * A new modifiable list holding the array's elements in their order.
     */
    @SafeVarargs
    public static <T> ArrayList<T> asList(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }
}
