/*
 * Implements the connection layer's DeviceManager.DeviceStore on top of two stores: the
 * DeviceRepository for physical device records and the DeviceStore for hub entries keyed by device
 * identifier. copy reuses or writes a repository record and, for multiplexers, adds an empty hub
 * entry. setHubId, setHubName and getChildren then work on that entry. getChildren therefore needs
 * a hub entry to exist for the multiplexer, which copy provides; without one it throws.
 */
package app.device;

import app.connection.DeviceManager;
import app.hub.HubDevice;
import app.hub.HubDeviceId;
import app.hub.HubRemoteId;
import app.hub.MultiplexedDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.store.DeviceStore;

import java.util.stream.Collectors;

import java.util.Set;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

public final class DeviceRegistryAdapter implements DeviceManager.DeviceStore {
    private final DeviceRepository repository;
    private final DeviceStore store;

    public DeviceRegistryAdapter(final DeviceRepository repository, final DeviceStore store) {
        this.repository = repository;
        this.store = store;
    }

    /**
     * A multiplexed device counts as addressed only when it carries a remote id; getChildren drops
     * the others.
     */
    private static boolean hasAddress(final MultiplexedDevice device) {
        return device.getRemoteId() != null;
    }

    @Override
    public void save(final PhysicalDevice physicalDevice) {
        repository.remove(physicalDevice.identifier());
    }

    @Override
    public boolean contains(final DeviceIdentifier deviceIdentifier) {
        return repository.findById(deviceIdentifier).isPresent();
    }

    @Override
    public void setHubId(final PhysicalDevice physicalDevice, final HubRemoteId hubRemoteId) {
        store.linkEntry(physicalDevice.identifier(), hubRemoteId);
    }

    @Override
    public PhysicalDevice copy(final PhysicalDevice physicalDevice) {
        // The parent record found for the identifier is preferred; only when none exists is the
        // incoming device written through repository.replace, and the record it returns becomes
        // the result.
        final PhysicalDevice device = (PhysicalDevice) repository.findParent(physicalDevice.identifier())
                .orElseGet(() -> findDevice(physicalDevice));

        // Multiplexers also get a new hub entry with an unassigned hub id, no remote hub id and an
        // empty child list, even when a parent record already existed; other types leave the hub
        // store untouched.
        if (physicalDevice.type() == PhysicalDeviceType.Multiplexer) {
            final var hubDevice = HubDevice.builder()
                    .hubDeviceId(HubDeviceId.UNASSIGNED)
                    .device(device)
                    .hubId(null)
                    .devices(Lists.newArrayList())
                    .build();
            store.addEntry(hubDevice);
        }

        return device;
    }

    private PhysicalDevice findDevice(final PhysicalDevice physicalDevice) {
        return repository.replace(physicalDevice);
    }

    @Override
    public void setConnected(final boolean connected, final PhysicalDevice physicalDevice) {
        repository.setConnected(connected, physicalDevice);
    }

    @Override
    public void setHubName(final PhysicalDevice physicalDevice, final String hubName) {
        store.renameEntry(physicalDevice.identifier(), hubName);
    }

    @Override
    public PhysicalDevice load(final PhysicalDevice physicalDevice) {
        // Unlike copy, load never creates a record: an identifier without a parent record throws
        // IllegalArgumentException before replace is called.
        if (!repository.findParent(physicalDevice.identifier()).isPresent()) {
            throw new IllegalArgumentException("Unknown device " + physicalDevice.identifier().getValue() + " " +
                    "to update");
        }

        return repository.replace(physicalDevice);
    }


    @Override
    public Set getChildren(final PhysicalDevice physicalDevice) {
        // Only multiplexers have hub entries, so any other type fails here with
        // IllegalArgumentException.
        Preconditions.checkArgument(physicalDevice.type() == PhysicalDeviceType.Multiplexer);

        final var registryDevice = store.findDevice(physicalDevice.identifier());
        if (!registryDevice.isPresent()) {
            throw new IllegalStateException("Hub is not created for physical device: " + physicalDevice.deviceAddress());
        }
        // Keeps children that are both silenced and addressed; the result is a new set, so a
        // caller changing it leaves the hub entry's list unchanged.
        return (((HubDevice) registryDevice.get()).getDevices()).stream()
                .filter(MultiplexedDevice::isSilenced)
                .filter(DeviceRegistryAdapter::hasAddress)
                .collect(Collectors.toSet());
    }
}
