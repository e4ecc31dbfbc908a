/*
 * Combines a component lifecycle and an EventSink with a transfer callback, and maps EventSink's
 * handler and register methods onto add and remove methods for targets and sinks that
 * implementations supply.
 */
package com.gallarex.btbattery.services.realtime_data;

import app.connection.EventSink;
import app.device.attributes.Mergeable;

import component.Component;

import device.PhysicalDevice;

import model.DataPollResult;

public interface DeviceSyncService extends Component, EventSink
{
    void onTransfer(final PhysicalDevice p0, final DataPollResult p1, final Mergeable p2, final long p3);

    void addTarget(EventSinkTarget target);

    void removeTarget(EventSinkTarget target);

    void addSink(app.protocol2.EventSink sink);

    void removeSink(app.protocol2.EventSink sink);

    // EventSink's names, as LogicalConnectionsManager calls them: onUnregister attaches a sink and
    // onRegister detaches it.

    @Override
    default void addHandler(EventSinkTarget target) {
        // Handlers and targets map one to one: addHandler forwards to addTarget and removeHandler
        // to removeTarget.
        addTarget(target);
    }

    @Override
    default void removeHandler(EventSinkTarget target) {
        removeTarget(target);
    }

    @Override
    default void onRegister(app.protocol2.EventSink sink) {
        removeSink(sink);
    }

    @Override
    default void onUnregister(app.protocol2.EventSink sink) {
        addSink(sink);
    }
}
