/*
 * Binds an EventSink into a raw BiFunction so that a (DeviceCategory, Collection) pair can go
 * straight to LogicalConnectionsManager.addEntry, whose return value becomes the result.
 */
package app.connection;

import device.DeviceCategory;

import app.protocol2.EventSink;


import java.util.Collection;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class CollectionMapper implements BiFunction {
    public final EventSink eventSink;

    public CollectionMapper(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        // Both casts are checked at run time, so wrong argument types throw ClassCastException
        // before addEntry is called.
        return LogicalConnectionsManager.addEntry(this.eventSink, (DeviceCategory) obj, (Collection) obj2);
    }

    public BiFunction andThen(Function function) {
        return BiFunction.super.andThen(function);
    }
}
