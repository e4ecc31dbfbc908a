package collect;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * New empty maps: newMap() without order, newLinkedHashMap() keeping insertion order.
 */
public final class MapFactory {

    private MapFactory() {
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<>();
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
        return new LinkedHashMap<>();
    }
}
