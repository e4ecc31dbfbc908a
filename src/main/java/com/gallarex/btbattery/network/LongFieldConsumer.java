/*
 * Turns AttributeWriter.apply into a BiConsumer: each accepted pair goes there with the captured
 * writer, id array, VoltmeterAttributes record and key set.
 */
package com.gallarex.btbattery.network;

import app.device.attributes.VoltmeterAttributes;

import java.util.Set;
import java.util.function.BiConsumer;

public final class LongFieldConsumer implements BiConsumer {
    public LongFieldConsumer(AttributeWriter writer, int[] ids, VoltmeterAttributes record, Set keySet) {
        target = writer;
        indices = ids;
        visitor = record;
        keys = keySet;
    }

    public final AttributeWriter target;
    public final int[] indices;
    public final VoltmeterAttributes visitor;
    public final Set keys;
    @Override
    public final void accept(Object key, Object value) {
        // The key must be a String; any other key type throws ClassCastException at this cast.
        AttributeWriter.apply(target, indices, visitor, keys, (String) key, value);
    }
}
