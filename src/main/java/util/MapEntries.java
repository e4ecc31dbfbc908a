package util;

import java.util.Map;

/**
 * Pairs made as map entries that can't be changed; they are mapping.MapEntries's.
 */
public final class MapEntries {

    private MapEntries() {
    }

    public static <K, V> Map.Entry<K, V> of(K key, V value) {
        return mapping.MapEntries.entry(key, value);
    }
}
