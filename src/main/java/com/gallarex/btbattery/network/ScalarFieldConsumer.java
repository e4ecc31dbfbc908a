package com.gallarex.btbattery.network;

import app.device.attributes.PirRecord;

import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Wraps AttributeWriter.apply as a BiConsumer, passing each received pair together with the
 * writer, id array, PirRecord and key set captured at construction.
 */
public final class ScalarFieldConsumer implements BiConsumer {
    public ScalarFieldConsumer(AttributeWriter writer, int[] ids, PirRecord record, Set keySet) {
        target = writer;
        indices = ids;
        visitor = record;
        keys = keySet;
    }

    public final AttributeWriter target;
    public final int[] indices;
    public final PirRecord visitor;
    public final Set keys;
    @Override
    public final void accept(Object key, Object value) {
        // Casting the key to String comes first, so a key of another type throws
        // ClassCastException.
        AttributeWriter.apply(target, indices, visitor, keys, (String) key, value);
    }
}
