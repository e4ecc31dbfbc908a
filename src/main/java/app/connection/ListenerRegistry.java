/*
 * Declares the registry of physical devices and their BLE sessions, which observers, event sinks
 * and dispatch handlers join through matching add and remove pairs. Observers hear of entries
 * added, changed, updated, removed and expired, and of connection failures. NoOpEntryObserver lets
 * an observer override only the callbacks it needs, as HubSessionHandler does for changes and
 * failures.
 */
package app.connection;

import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.protocol2.EventSink;
import device.PhysicalDevice;

import java.util.Collection;
import java.util.Optional;

/**
 * The physical devices and their BLE sessions. unregister attaches an event sink and register
 * detaches it.
 */
public interface ListenerRegistry {

    Collection<PhysicalDevice> getAll();

    Collection<PhysicalDevice> getEntries();

    Collection<PhysicalDevice> listKeys();

    Optional<BluetoothSession> lookup(PhysicalDevice device);

    boolean isPinned(PhysicalDevice device);

    boolean isExpired(PhysicalDevice device);

    void setPinned(PhysicalDevice device, boolean active);

    PhysicalDevice resolve(PhysicalDevice device);

    void expire(PhysicalDevice device);

    void evict(PhysicalDevice device);

    void discard(PhysicalDevice device);

    void detach(PhysicalDevice device);

    void touch(PhysicalDevice device);

    void store(PhysicalDevice device);

    /**
     * HubSessionHandler pairs this with removeObserver in its start and stop, passing the same
     * observer instance both times.
     */
    void addObserver(EntryObserver observer);

    void removeObserver(EntryObserver observer);

    void register(EventSink sink);

    void unregister(EventSink sink);

    void addSink(DispatchHandler handler);

    void removeSink(DispatchHandler handler);

    interface EntryObserver {

        void onEntryAdded(PhysicalDevice device);

        void onEntryChanged(PhysicalDevice device);

        void onEntryUpdated(PhysicalDevice device);

        void onEntryRemoved(PhysicalDevice device);

        void onEntryExpired(PhysicalDevice device);

        /**
         * HubSessionHandler reacts here only for Multiplexer devices whose failure is
         * UnsupportedModel.
         */
        void onEntryEvent(PhysicalDevice device, ConnectionFailure failure);
    }

    /**
     * An observer that ignores everything; subclasses override what they need.
     */
    class NoOpEntryObserver implements EntryObserver {

        /**
         * Every callback has an empty body, so an observer built from this class drops any event
         * it does not override.
         */
        @Override
        public void onEntryAdded(PhysicalDevice device) {
        }

        @Override
        public void onEntryChanged(PhysicalDevice device) {
        }

        @Override
        public void onEntryUpdated(PhysicalDevice device) {
        }

        @Override
        public void onEntryRemoved(PhysicalDevice device) {
        }

        @Override
        public void onEntryExpired(PhysicalDevice device) {
        }

        @Override
        public void onEntryEvent(PhysicalDevice device, ConnectionFailure failure) {
        }
    }
}
