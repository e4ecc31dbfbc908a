/*
 * Bridges a BiConsumer callback to AttributeWriter.apply, sending each pair with the writer, id
 * array, SmartBatAttributes record and key set fixed when the consumer was built.
 */
package com.gallarex.btbattery.network;

import app.device.attributes.SmartBatAttributes;

import java.util.Set;
import java.util.function.BiConsumer;

public final class DoubleFieldConsumer implements BiConsumer {
    public DoubleFieldConsumer(AttributeWriter writer, int[] ids, SmartBatAttributes record, Set keySet) {
        target = writer;
        indices = ids;
        visitor = record;
        keys = keySet;
    }

    public final AttributeWriter target;
    public final int[] indices;
    public final SmartBatAttributes visitor;
    public final Set keys;
    @Override
    public final void accept(Object key, Object value) {
        // The cast to String runs before apply, so a key of any other type fails with
        // ClassCastException.
        AttributeWriter.apply(target, indices, visitor, keys, (String) key, value);
    }
}
