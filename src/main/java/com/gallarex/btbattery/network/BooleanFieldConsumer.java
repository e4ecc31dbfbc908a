/*
 * Adapts a key/value traversal such as Map.forEach to AttributeWriter.apply, forwarding every pair
 * along with the writer, id array, SwitcherAttributes record and key set captured at construction.
 */
package com.gallarex.btbattery.network;

import app.device.attributes.SwitcherAttributes;

import java.util.Set;
import java.util.function.BiConsumer;

public final class BooleanFieldConsumer implements BiConsumer {
    public BooleanFieldConsumer(AttributeWriter writer, int[] ids, SwitcherAttributes record, Set keySet) {
        target = writer;
        indices = ids;
        visitor = record;
        keys = keySet;
    }

    public final AttributeWriter target;
    public final int[] indices;
    public final SwitcherAttributes visitor;
    public final Set keys;
    @Override
    public final void accept(Object key, Object value) {
        // The key is cast to String first, so a non-String key throws ClassCastException before
        // apply runs.
        AttributeWriter.apply(target, indices, visitor, keys, (String) key, value);
    }
}
