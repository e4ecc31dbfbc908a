package collections;

import java.util.HashMap;
import java.util.Map;

/**
 * New empty maps for the fields that key state by id; newMap() and create() give the same.
 */
public final class MapFactory {

    private MapFactory() {
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<>();
    }

    public static <K, V> Map<K, V> create() {
        return newMap();
    }
}
