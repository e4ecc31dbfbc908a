package com.gallarex.btbattery.network;

import app.device.attributes.ExtendedRecord;

import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Lets a BiConsumer traversal feed AttributeWriter.apply: each pair goes along with the stored
 * writer, id array, ExtendedRecord and key set.
 */
public final class StringFieldConsumer implements BiConsumer {
    public StringFieldConsumer(AttributeWriter writer, int[] ids, ExtendedRecord record, Set keySet) {
        target = writer;
        indices = ids;
        visitor = record;
        keys = keySet;
    }

    public final AttributeWriter target;
    public final int[] indices;
    public final ExtendedRecord visitor;
    public final Set keys;
    @Override
    public final void accept(Object key, Object value) {
        // The key is cast to String before the call, so any other key type throws
        // ClassCastException and apply never runs.
        AttributeWriter.apply(target, indices, visitor, keys, (String) key, value);
    }
}
