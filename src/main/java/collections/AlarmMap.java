package collections;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The alarms raised per key: each key holds a set of kinds, and a key with no kind left is gone.
 */
public final class AlarmMap<K, V> {
    private final Map<K, Set<V>> entries = new HashMap<>();

    public boolean containsKey(K key) {
        return entries.containsKey(key);
    }

    /**
     * The kinds held for the key, empty when none; a read-only view.
     */
    public Set<V> get(K key) {
        Set<V> values = entries.get(key);
        return values == null ? Collections.emptySet() : Collections.unmodifiableSet(values);
    }

    /**
     * Returns whether the kind was newly added for the key.
     */
    public boolean put(K key, V value) {
        return entries.computeIfAbsent(key, k -> new HashSet<>()).add(value);
    }

    /**
     * Returns whether the key held the kind.
     */
    public boolean remove(K key, V value) {
        Set<V> values = entries.get(key);
        if (values == null || !values.remove(value)) {
            return false;
        }
        if (values.isEmpty()) {
            entries.remove(key);
        }
        return true;
    }

    public Set<V> removeAll(K key) {
        Set<V> values = entries.remove(key);
        return values == null ? Collections.emptySet() : values;
    }

    public void clear() {
        entries.clear();
    }
}
