package util;

import java.util.HashMap;

/**
 * Factory for the maps the app fills.
 */
public abstract class MapFactory {

    public static <K, V> HashMap<K, V> newMap() {
        return new HashMap<>();
    }
}
