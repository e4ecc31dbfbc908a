package app.connection;

import app.bluetooth.DeviceComponentFactory;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.Collection;
import java.util.Optional;

/**
 * The logical devices (sessions) of the app: one per device shown, hosted directly on a physical
 * device or behind a hub. Listeners hear of their life, event consumers of their events by
 * category.
 */
public interface SessionRegistry {

    HostedDevice getSession(DataEntry entry);

    Collection<HostedDevice> allSessions();

    boolean hasSession(HostedDevice device);

    Collection<HostedDevice> activeSessions();

    void removeById(String logicalDeviceId);

    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    void notifyCreated(DeviceCategory category, EventSink listener);

    void notifyUpdated(DeviceCategory category, EventSink listener);

    boolean hasEntry(PhysicalDevice entry);

    Optional<HostedDevice> findByKey(DeviceIdentifier identifier);

    void replaceEntry(PhysicalDevice entry, PhysicalDevice replacement);

    DeviceComponentFactory getConfig();

    /** The hub server's name for getConfig: the factory of each device's commands. */
    default DeviceComponentFactory commands() { return getConfig(); }

    void removeSession(HostedDevice device);

    PhysicalDeviceType describeSession(DataEntry entry);

    void removeByName(String name);

    /**
     * What the registry tells of its logical devices. onRemoved comes when a device is added,
     * onCreated when one is removed, onUpdated and onAdded when one is enabled and disabled,
     * onDeleted and onReset when one is linked and unlinked.
     */
    interface RegistryListener {

        void onCreated(HostedDevice device);

        void onRemoved(HostedDevice device);

        void onMove(HostedDevice device, PhysicalDevice previousHost);

        void onUpdated(HostedDevice device);

        void onAdded(HostedDevice device);

        void onDeleted(HostedDevice device);

        void onReset(HostedDevice device);

        void onStateChanged(HostedDevice device, boolean configInProgress);

        void onEvent(HostedDevice device, app.bluetooth.ConnectionFailure failure);
    }

    /**
     * A listener that ignores everything; subclasses override what they need.
     */
    class NoOpRegistryListener implements RegistryListener {

        @Override
        public void onCreated(HostedDevice device) {
        }

        @Override
        public void onRemoved(HostedDevice device) {
        }

        @Override
        public void onMove(HostedDevice device, PhysicalDevice previousHost) {
        }

        @Override
        public void onUpdated(HostedDevice device) {
        }

        @Override
        public void onAdded(HostedDevice device) {
        }

        @Override
        public void onDeleted(HostedDevice device) {
        }

        @Override
        public void onReset(HostedDevice device) {
        }

        @Override
        public void onStateChanged(HostedDevice device, boolean configInProgress) {
        }

        @Override
        public void onEvent(HostedDevice device, app.bluetooth.ConnectionFailure failure) {
        }
    }
}
