/*
 * Forwards every key/value pair it receives to AttributeWriter.apply, together with the writer, id
 * array, SmartLiAttributes record and key set stored by the constructor.
 */
package com.gallarex.btbattery.network;

import app.device.attributes.SmartLiAttributes;

import java.util.Set;
import java.util.function.BiConsumer;

public final class EnumFieldConsumer implements BiConsumer {
    public EnumFieldConsumer(AttributeWriter writer, int[] ids, SmartLiAttributes record, Set keySet) {
        target = writer;
        indices = ids;
        visitor = record;
        keys = keySet;
    }

    public final AttributeWriter target;
    public final int[] indices;
    public final SmartLiAttributes visitor;
    public final Set keys;
    @Override
    public final void accept(Object key, Object value) {
        // A key that is not a String makes the cast throw ClassCastException, and apply is never
        // reached.
        AttributeWriter.apply(target, indices, visitor, keys, (String) key, value);
    }
}
