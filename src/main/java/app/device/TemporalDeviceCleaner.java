/*
 * A start/stop component. start deletes temporary devices from the repository and sets pins
 * through the ListenerRegistry. It then calls lifecycle.onClose and passes the SyncCoordinator to
 * notifyUpdated for four device categories. stop runs in reverse: notifyCreated for the same four
 * categories, then onOpen, then it discards every entry held by the registry. Each start builds a
 * new HubAddressIndex, so the pinning uses the state of the stores at that moment.
 */
package app.device;

import app.connection.ListenerRegistry;
import app.connection.StoreListener;
import app.device.attributes.Timer;
import component.Component;
import device.DeviceCategory;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import remote.DataStore;
import device.store.DeviceStore;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import timber.log.Timber;

/**
 * Pins stored multiplexers that are not active and other devices whose address has no hub entry,
 * and registers the sync listener for some device categories while started.
 */
public final class TemporalDeviceCleaner implements Component {
    private final ListenerRegistry manager;
    private final DeviceRepository repository;
    private final Timer protocolChannel;
    private final StoreListener lifecycle;
    private final SyncCoordinator commands;
    private final DataStore entryProvider;
    private final DeviceStore deviceStore;

    public TemporalDeviceCleaner(final ListenerRegistry manager, final DeviceRepository repository,
                                 final DataStore entryProvider, final DeviceStore deviceStore, final Timer protocolChannel,
                                 final StoreListener lifecycle, final SyncCoordinator commands) {
        this.manager = manager;
        this.repository = repository;
        this.entryProvider = entryProvider;
        this.deviceStore = deviceStore;
        this.protocolChannel = protocolChannel;
        this.lifecycle = lifecycle;
        this.commands = commands;
    }

    /**
     * Multiplexers are pinned or unpinned according to the hub store's active flag. Other devices
     * are only ever pinned here, never unpinned, and only when their address is missing from the
     * index's address set.
     */
    private void removeTemporaryDevices() {
        final int deletedDevices = repository.deleteTemporaryDevices();
        Timber.tag("connections_component").i("Deleted temporal devices: %d", deletedDevices);

        final Set knownAddresses = getKnownAddresses();
        for (final PhysicalDevice device : (Collection<PhysicalDevice>) repository.getAll()) {
            if (device.type() == PhysicalDeviceType.Multiplexer) {
                final boolean silenced = !deviceStore.isActive(device.identifier());
                manager.setPinned(device, silenced);
                continue;
            }

            // A device with a null address is always pinned, because the index never stores a null
            // address as a key.
            final boolean silenced = !knownAddresses.contains(device.deviceAddress());
            if (silenced) {
                manager.setPinned(device, true);
            }
        }
    }

    /**
     * Discards every entry the registry holds, whatever its category or pin state.
     */
    private void removeAllDevices() {
        for (final PhysicalDevice device : (Collection<PhysicalDevice>) manager.getEntries()) {
            manager.discard(device);
        }
    }

    /**
     * Only the map's keys are used and the hub ids are dropped; keySet returns a view backed by
     * the index's map.
     */
    private Set getKnownAddresses() {
        final HubAddressIndex fetcher = new HubAddressIndex(deviceStore, entryProvider, protocolChannel);
        final Map addresses = fetcher.getAddresses();
        return addresses.keySet();
    }

    @Override
    public void start() {
        removeTemporaryDevices();
        lifecycle.onClose();
        lifecycle.notifyUpdated(DeviceCategory.Battery, commands);
        lifecycle.notifyUpdated(DeviceCategory.PeldevikController, commands);
        lifecycle.notifyUpdated(DeviceCategory.Switcher, commands);
        lifecycle.notifyUpdated(DeviceCategory.Voltmeter, commands);
    }

    @Override
    public void stop() {
        lifecycle.notifyCreated(DeviceCategory.Battery, commands);
        lifecycle.notifyCreated(DeviceCategory.PeldevikController, commands);
        lifecycle.notifyCreated(DeviceCategory.Switcher, commands);
        lifecycle.notifyCreated(DeviceCategory.Voltmeter, commands);
        lifecycle.onOpen();
        removeAllDevices();
    }
}
