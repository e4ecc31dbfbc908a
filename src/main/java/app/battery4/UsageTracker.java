/*
 * Tracks, for each source registered with addSource, how far the other sources' values have moved
 * since then. offsets holds each source's latest value. lastSeen holds, per registered source, a
 * table of accumulated changes of the others, which updateValue shifts by each value's difference
 * and getOffset reads back negated.
 */
package app.battery4;

import com.google.common.collect.Maps;

import java.util.Objects;
import java.util.Optional;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

final class UsageTracker {
    private final Map offsets = Maps.newHashMap();
    private final Map lastSeen = Maps.newHashMap();

    private void adjustOffsets(String source, int oldValue, int newValue) {
        for (Map map : (Collection<Map>) this.lastSeen.values()) {
            Integer offset = (Integer) map.get(source);
            // Shifts an existing entry by newValue - oldValue and starts a missing one at 0.
            // Example: an entry at 0 with values 100 then 130 becomes 30.
            map.put(source, Integer.valueOf(offset != null ? newValue - (oldValue - offset.intValue()) : 0));
        }
    }

    public Optional getOffset(String source, String other) {
        Map map = (Map) this.lastSeen.get(source);
        if (map == null) {
            return Optional.empty();
        }
        Integer offset = (Integer) map.get(other);
        // Negates the stored change, so an accumulated 30 is returned as -30.
        return offset == null ? Optional.empty() : Optional.of(Integer.valueOf(-offset.intValue()));
    }

    public void addSource(String source) {
        Map newMap = Maps.newHashMap();
        // Seeds at 0 only the sources that already have a value; a later source gets its entry on
        // its first updateValue.
        for (String other : (Set<String>) this.offsets.keySet()) {
            if (!Objects.equals(other, source)) {
                newMap.put(other, 0);
            }
        }
        this.lastSeen.put(source, newMap);
    }

    public void removeSource(String source) {
        this.offsets.remove(source);
        this.lastSeen.remove(source);
        for (Map map : (Collection<Map>) this.lastSeen.values()) {
            map.remove(source);
        }
    }

    public void updateValue(String source, int value) {
        Integer previous = (Integer) this.offsets.get(source);
        if (previous == null) {
            this.offsets.put(source, Integer.valueOf(value));
            adjustOffsets(source, value, value);
            return;
        }
        // Every update after a source's first discards that source's own table, so getOffset for
        // it is empty until addSource runs again.
        this.lastSeen.remove(source);
        this.offsets.put(source, Integer.valueOf(value));
        if (previous.intValue() != value) {
            adjustOffsets(source, previous.intValue(), value);
        }
    }
}
