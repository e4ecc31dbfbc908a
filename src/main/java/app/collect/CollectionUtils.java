package app.collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collection helpers of the device mappers.
 */
public abstract class CollectionUtils {

    /**
     * A new list of the given items, in order.
     */
    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
