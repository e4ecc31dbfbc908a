package mapping;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Pairs made as map entries that can't be changed.
 */
public final class MapEntries {

    private MapEntries() {
    }

    public static <K, V> Map.Entry<K, V> entry(K key, V value) {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }
}
