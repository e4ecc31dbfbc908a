package app.connection;

import java.util.Map;
import java.util.function.Function;

/**
 * Looks a key up in the map it was made with.
 */
final class KeyedLookupFunction implements Function<Object, Object> {

    private final Map map;

    KeyedLookupFunction(Map map) {
        this.map = map;
    }

    @Override
    public Object apply(Object key) {
        return map.get(key);
    }
}
