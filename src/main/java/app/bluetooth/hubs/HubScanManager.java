/*
 * Tracks which BLE hubs each device address wants and keeps a hub's scan callback registered while
 * it is wanted. startHubScan and restoreWantedHubs record wants through wantHub. stopHubScan,
 * session-registry device events and a closed session release them through releaseHub, unwantHub
 * and disconnectHub, which unregister the scan and drop the found notification. Scan results reach
 * onHubFound, which ends the hub's scan when canConnect accepts the found device, and otherwise
 * may post a found notification. The five collections are shared state kept consistent by these
 * helpers. Listeners are attached only by start and detached by stop.
 */
package app.bluetooth.hubs;

import com.gallarex.btbattery.bluetooth.impl.ScanCallbackRegistry;
import com.gallarex.btbattery.bluetooth.impl.ScanCallbackRegistry.ScanResultListener;
import com.gallarex.btbattery.services.MapKeyRemover;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;

import app.connection.SessionRegistry;
import app.device.HubAddressIndex;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.hub.HubRemoteId;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import collect.SetFactory;

import device.DeviceRepository;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.store.DeviceStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import logging.Logger2;

import remote.DataStore;

public class HubScanManager implements HubScanner {

    private final ScanCallbackRegistry bleScanner;
    private final HubNotifier notifier;
    private final SessionRegistry deviceEvents;
    private final DeviceStore availability;
    private final DataStore preferences;
    private final DeviceRepository deviceRepository;
    private final Session stateMonitor;
    private final Timer settings;
    private final PermissionsWatcher permissions;

    /**
     * Hub IDs that have reached the notification step in onHubFound. When add returns false, the
     * hub is not announced again until disconnectHub removes its ID.
     */
    private final Set<HubRemoteId> connectedHubs;
    /**
     * Latest address seen for each hub ID; disconnectHub needs it to cancel the found
     * notification, whose tag is built from that address.
     */
    private final Map<HubRemoteId, String> hubAddresses;
    /**
     * Hub ID to every device address wanting it, the inverse of wantedHubs. unwantHub keeps a
     * hub's scan while other addresses remain here, unless the availability store contains the
     * hub.
     */
    private final ListMultimap<HubRemoteId, String> hubDevices;
    /**
     * Device address to the single hub ID it wants. Wanting a new hub replaces the old entry, and
     * wantHub then unwants the previous hub.
     */
    private final Map<String, HubRemoteId> wantedHubs;
    /**
     * Device addresses whose next found notification is suppressed. onHubFound consumes the entry,
     * and releaseHub drops it.
     */
    private final Set<String> pendingAddresses;

    public HubScanManager(
            ScanCallbackRegistry bleScanner,
            HubNotifier notifier,
            SessionRegistry deviceEvents,
            DeviceStore availability,
            DataStore preferences,
            DeviceRepository deviceRepository,
            Session stateMonitor,
            Timer settings,
            PermissionsWatcher permissions
    ) {
        this.bleScanner = bleScanner;
        this.notifier = notifier;
        this.deviceEvents = deviceEvents;
        this.availability = availability;
        this.preferences = preferences;
        this.deviceRepository = deviceRepository;
        this.stateMonitor = stateMonitor;
        this.settings = settings;
        this.permissions = permissions;

        this.connectedHubs = new HashSet<>();
        this.hubAddresses = new HashMap<>();
        this.hubDevices = MultimapBuilder.hashKeys().arrayListValues().build();
        this.wantedHubs = new HashMap<>();
        this.pendingAddresses = SetFactory.newSet();
    }

    private void onHubFound(
            PhysicalDevice device,
            HubRemoteId hubId
    ) {
        // put returns the previous address for this hub, or null the first time, which selects
        // between the two log branches. The map is updated before any early return below.
        String remoteAddress = (String)this.hubAddresses.put(hubId, device.deviceAddress());

        if (remoteAddress == null) {
            Logger2.tag("found_hubs_monitor")
                    .debug(
                            "Found address '%s' for hub ID '%s'",
                            device.deviceAddress(),
                            hubId.getId()
                    );
        } else if (!remoteAddress.equals(device.deviceAddress())) {
            Logger2.tag("found_hubs_monitor")
                    .debug(
                            "Found changed address '%s' -> '%s' for hub ID '%s'",
                            remoteAddress,
                            device.deviceAddress(),
                            hubId.getId()
                    );
        }

        // When canConnect accepts the found device, the hub's scan, wants and notification are all
        // torn down and nothing is posted.
        if (this.canConnect(device, hubId)) {
            this.disconnectHub(hubId);
            return;
        }

        if (!this.permissions.hasMissingPermissions()) {
            return;
        }

        // add runs first, so the hub enters connectedHubs even when the address is pending. The
        // notification is posted only the first time and only when the address carries no pending
        // mark.
        if (this.connectedHubs.add(hubId)
                && !this.pendingAddresses.contains(device.deviceAddress())) {
            this.notifier.postFoundNotification(device);
        }

        this.pendingAddresses.remove(device.deviceAddress());
    }

    private void restoreWantedHubs() {
        // HubAddressIndex supplies address-to-hub pairs built from the availability store,
        // preferences and settings. Each pair goes through wantHub, so a pair already wanted with
        // the same hub changes nothing.
        final Set<Map.Entry<String, HubRemoteId>> addresses = new HubAddressIndex(
                this.availability, this.preferences, this.settings
        ).getAddresses().entrySet();

        for (final Map.Entry<String, HubRemoteId> entry : addresses) {
            this.wantHub(entry.getKey(), entry.getValue());
        }
    }

    private void releaseAllHubs() {
        // Iterates over a copy because releaseHub, and disconnectHub beneath it, remove entries
        // from wantedHubs during the loop. Iterating the live key set would throw
        // ConcurrentModificationException.
        for (final String address : new HashSet<>(this.wantedHubs.keySet())) {
            this.releaseHub(address);
        }
    }

    /**
     * Acts only when the updated device is a multiplexer. It releases the first non-multiplexer
     * sharing its logical id and category, provided that device has an address and a wanted hub.
     */
    private void checkMultiplexerChange(HostedDevice hostedDevice) {
        if (!isMultiplexer(hostedDevice.getPhysicalDevice())) {
            return;
        }

        final Optional otherDevice = this.deviceRepository
                .listByNameAndType(hostedDevice.getLogicalId(), hostedDevice.getCategory())
                .stream()
                .filter(HubScanManager::isNotMultiplexer)
                .findFirst();
        if (otherDevice.isEmpty()) {
            return;
        }

        PhysicalDevice otherPhysicalDevice = (PhysicalDevice)otherDevice.get();
        if (otherPhysicalDevice.deviceAddress() == null) {
            Logger2.tag("found_hubs_monitor").warn(
                    "Device (%s/%s) has no address, ignoring check",
                    otherPhysicalDevice.getName(),
                    otherPhysicalDevice.identifier()
            );
            return;
        }

        if (!this.wantedHubs.containsKey(otherPhysicalDevice.deviceAddress())) {
            return;
        }

        this.releaseHub(otherPhysicalDevice.deviceAddress());
    }

    /**
     * Full teardown for one hub. It stops the scan callback and cancels the found notification for
     * the last address seen. It removes every wanting address from hubDevices and passes each to a
     * MapKeyRemover over wantedHubs. Finally it clears connectedHubs, so a later find can notify
     * again.
     */
    private void disconnectHub(HubRemoteId hubId) {
        this.bleScanner.unregisterScanCallback(hubId);

        final String remoteAddress = (String)this.hubAddresses.remove(hubId);
        if (remoteAddress != null) {
            this.notifier.removeFoundNotification(remoteAddress);
        }

        Collection<String> wantedDeviceAddresses = this.hubDevices.removeAll(hubId);
        wantedDeviceAddresses.forEach(new MapKeyRemover(this.wantedHubs));

        this.connectedHubs.remove(hubId);
    }

    private void wantHub(String address, HubRemoteId hubId) {
        // remember the hub wanted by this address, replacing any previous one
        final HubRemoteId previousHubId = (HubRemoteId) this.wantedHubs.put(
                address,
                hubId
        );
        // A repeat want for the same hub returns before registerScanCallback and hubDevices.put.
        // This keeps the address from being listed twice under the hub in the array-backed
        // multimap.
        if (Objects.equals(previousHubId, hubId)) {
            Logger2.tag("found_hubs_monitor")
                    .debug(
                            "Same hub ID '%s' wanted by device '%s', doing nothing",
                            hubId.getId(),
                            address
                    );
            return;
        }

        Logger2.tag("found_hubs_monitor")
                .debug(
                        "New hub ID '%s' wanted by device '%s', triggering scan",
                        hubId.getId(),
                        address
                );

        // The new hub is registered before the previous one is unwanted. Example: address A moves
        // from H1 to H2. H2's callback is registered and A is listed under H2. unwantHub then
        // removes A from H1's list and disconnects H1 if no other address wants it or availability
        // contains H1.
        this.bleScanner.registerScanCallback(hubId);
        this.hubDevices.put(hubId, address);

        if (previousHubId != null) {
            this.unwantHub(address, previousHubId);
        }
    }

    private void unwantHub(String address, HubRemoteId hubId) {
        // `hubId` is no longer wanted by the device
        if (!this.hubDevices.remove(hubId, address)) {
            return;
        }

        // Another address still wants the hub, so scanning continues. When the availability store
        // contains the hub, this branch is skipped and disconnectHub also drops those other
        // addresses.
        if (this.hubDevices.containsKey(hubId) && !this.availability.contains(hubId)) {
            Logger2.tag("found_hubs_monitor").debug(
                    "Unwanted hub ID '%s' by device '%s', keeping scan due to other devices",
                    hubId.getId(),
                    address
            );
            return;
        }

        Logger2.tag("found_hubs_monitor").debug(
                "Unwanted hub ID '%s' by device '%s', stopping scan",
                hubId.getId(),
                address
        );

        this.disconnectHub(hubId);

    }

    private void releaseHub(String address) {
        this.pendingAddresses.remove(address);

        // An address that wanted nothing ends here, with only its pending mark cleared.
        final HubRemoteId hubId = (HubRemoteId)this.wantedHubs.remove(address);
        if (hubId == null) {
            return;
        }

        this.unwantHub(address, hubId);
    }

    /**
     * Returns false when no address wants the hub, the device has no address, or findByLogicalId
     * finds nothing for that address. Otherwise it collects the repository devices at wanting
     * addresses and maps each to its logical device data. It then rejects the find if any of those
     * logical devices has a multiplexer at a different address. Example: A and B want H and the
     * device is at X; A's multiplexer is at X and B has none, so the result is true. If B's
     * multiplexer were at Y, the result would be false.
     */
    private boolean canConnect(
            final PhysicalDevice device,
            final HubRemoteId hubId
    ) {
        final Collection<String> wantingAddresses = this.hubDevices.get(hubId);
        if (wantingAddresses.isEmpty()) {
            return false;
        }

        if (device.deviceAddress() == null) {
            return false;
        }

        final Optional optionalPeripheral = this.deviceRepository.findByLogicalId(
                device.deviceAddress()
        );
        if (optionalPeripheral.isEmpty()) {
            return false;
        }

        final PhysicalDevice physicalDevice = (PhysicalDevice)optionalPeripheral.get();

        final List<PhysicalDevice> wantingDevices = ((Collection<PhysicalDevice>) this.deviceRepository.getAll())
                .stream()
                .filter(dbDevice -> HubScanManager.isAddressWanted(wantingAddresses, dbDevice))
                .collect(Collectors.toList());

        // Devices with no logical data for their identifier are dropped here and never checked for
        // a multiplexer.
        final List<DeviceRepository.LogicalDeviceData> logicalDevices = wantingDevices.stream()
                .map(this::findLogicalDevice)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        for (final DeviceRepository.LogicalDeviceData logicalDevice : logicalDevices) {
            final Optional multiplexer = this.deviceRepository
                    .listByNameAndType(logicalDevice.getLogicalId(), logicalDevice.getType())
                    .stream()
                    .filter(HubScanManager::isMultiplexer)
                    .findFirst();
            // every multiplexer of a wanting device must be the found device
            if (multiplexer.isPresent() && !Objects.equals(
                    ((PhysicalDevice)multiplexer.get()).deviceAddress(),
                    physicalDevice.deviceAddress()
            )) {
                return false;
            }
        }

        return true;
    }

    private static boolean isMultiplexer(
            final PhysicalDevice dbDevice
    ) {
        final PhysicalDeviceType type = dbDevice.type();
        return type == PhysicalDeviceType.Multiplexer;
    }

    private static boolean isAddressWanted(
            final Collection<String> wantingAddresses,
            final PhysicalDevice dbDevice
    ) {
        if (dbDevice.deviceAddress() == null) {
            return false;
        }

        return wantingAddresses.contains(dbDevice.deviceAddress());
    }

    private DeviceRepository.LogicalDeviceData findLogicalDevice(
            final PhysicalDevice device
    ) {
        return (DeviceRepository.LogicalDeviceData)this.deviceRepository
                .findById(device.identifier())
                .orElse(null);
    }


    private static boolean isNotMultiplexer(
            final PhysicalDevice dbDevice
    ) {
        final PhysicalDeviceType type = dbDevice.type();
        return type != PhysicalDeviceType.Multiplexer;
    }

    @Override
    public void start() {
        // Listeners are attached before restoreWantedHubs registers any scans, so results for
        // restored hubs reach onHubFound.
        this.bleScanner.registerListener(this.scanListener);
        this.deviceEvents.addListener(this.deviceEventCallback);
        this.stateMonitor.addSessionListener(this.hubStateListener);

        this.restoreWantedHubs();
    }

    @Override
    public boolean hasWantedHub(String address) {
        return this.wantedHubs.containsKey(address);
    }

    @Override
    public void stop() {
        // Listeners are detached first, so no event adds a want during teardown. releaseAllHubs
        // then goes through the normal release path, and the clears reset the remaining maps and
        // sets.
        this.deviceEvents.removeListener(this.deviceEventCallback);
        this.bleScanner.unregisterListener(this.scanListener);
        this.stateMonitor.removeSessionListener(this.hubStateListener);

        this.releaseAllHubs();

        this.hubDevices.clear();
        this.wantedHubs.clear();
        this.hubAddresses.clear();
        this.connectedHubs.clear();
    }

    @Override
    public void addPendingAddress(String address) {
        // The next onHubFound for a device at this address skips the found notification.
        this.pendingAddresses.add(address);
    }

    @Override
    public void startHubScan(PhysicalDevice physicalPeripheral, HubRemoteId hubId) {
        final String address = physicalPeripheral.deviceAddress();
        // Wants are keyed by address, so a device without one is logged and ignored.
        if (address == null) {
            Logger2.tag("found_hubs_monitor").warn(
                    "Device (%s/%s) has no address, ignoring start scan of hub '%s'",
                    physicalPeripheral.getName(),
                    physicalPeripheral.identifier(),
                    hubId.getId()
            );
            return;
        }

        this.wantHub(address, hubId);
    }

    @Override
    public void stopHubScan(PhysicalDevice device) {
        final String deviceAddress = device.deviceAddress();
        if (deviceAddress == null) {
            Logger2.tag("found_hubs_monitor").warn(
                    "Device (%s/%s) has no address, ignoring stop scan",
                    device.getName(),
                    device.identifier()
            );
            return;
        }

        // Releases whatever hub this address wants; an address wanting nothing only loses its
        // pending mark.
        this.releaseHub(deviceAddress);
    }

    /**
     * Field initialisers run before the constructor body, so this and the other listener fields
     * exist when start registers them.
     */
    private final ScanResultListener scanListener = new ScanResultListener() {
        @Override
        public void onScanResult(PhysicalDevice device, HubRemoteId hubRemoteId) {
            onHubFound(device, hubRemoteId);
        }
    };

    /**
     * A non-multiplexer device being created or removed releases its own address. A multiplexer
     * being removed, updated or moved releases the want of the first non-multiplexer sharing its
     * logical id and category. Events not overridden fall to the no-op base.
     */
    private final SessionRegistry.RegistryListener deviceEventCallback
            = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onRemoved(HostedDevice oldState) {
            final PhysicalDevice device = oldState.getPhysicalDevice();
            final String address = device.deviceAddress();
            if (address == null) {
                Logger2.tag("found_hubs_monitor").warn(
                        "Device (%s/%s) has no address, ignoring remove",
                        device.getName(), device.identifier()
                );
                return;
            }

            if (device.type() != PhysicalDeviceType.Multiplexer) {
                HubScanManager.this.releaseHub(address);
                return;
            }

            final Optional optionalOtherDevice = HubScanManager.this.deviceRepository
                    .listByNameAndType(oldState.getLogicalId(), oldState.getCategory())
                    .stream()
                    .filter(this::isNotHubMultiplexer)
                    .findFirst();

            if (optionalOtherDevice.isPresent()) {
                PhysicalDevice otherDevice = (PhysicalDevice)optionalOtherDevice.get();
                String otherAddress = otherDevice.deviceAddress();
                if (otherAddress == null) {
                    Logger2.tag("found_hubs_monitor").warn(
                            "Device (%s/%s) has no address, ignoring remove",
                            otherDevice.getName(),
                            otherDevice.identifier()
                    );
                    return;
                }

                HubScanManager.this.releaseHub(otherAddress);
            }
        }

        private boolean isNotHubMultiplexer(
                final PhysicalDevice dbDevice
        ) {
            final PhysicalDeviceType type = dbDevice.type();
            return type != PhysicalDeviceType.Multiplexer;
        }

        @Override
        public void onCreated(HostedDevice newState) {
            final PhysicalDevice device = newState.getPhysicalDevice();
            final String address = device.deviceAddress();
            if (address == null) {
                Logger2.tag("found_hubs_monitor").warn(
                        "Device (%s/%s) has no address, ignoring add",
                        device.getName(), device.identifier()
                );
                return;
            }

            // A newly created multiplexer is ignored; only a non-multiplexer drops any want held
            // at its address.
            if (device.type() != PhysicalDeviceType.Multiplexer) {
                HubScanManager.this.releaseHub(address);
            }
        }

        @Override
        public void onUpdated(HostedDevice newState) {
            super.onUpdated(newState);

            HubScanManager.this.checkMultiplexerChange(newState);
        }

        // Acts only when both addresses are known and the old device was a multiplexer. If the new
        // device is not a multiplexer, its own address is released. Otherwise the first
        // non-multiplexer sharing the old logical id and category is released.
        @Override
        public void onMove(HostedDevice oldState, PhysicalDevice newDevice) {
            {
                final PhysicalDevice oldDevice = oldState.getPhysicalDevice();
                if (oldDevice.deviceAddress() == null) {
                    Logger2.tag("found_hubs_monitor").warn(
                            "Device (%s/%s) has no address, ignoring host change",
                            oldDevice.getName(), oldDevice.identifier()
                    );
                    return;
                }
            }

            {
                final String newDeviceAddress = newDevice.deviceAddress();
                if (newDeviceAddress == null) {
                    Logger2.tag("found_hubs_monitor").warn(
                            "Device (%s/%s) has no address, ignoring host change",
                            newDevice.getName(), newDevice.identifier()
                    );
                    return;
                }

                final PhysicalDeviceType oldType = oldState.getPhysicalDevice().type();
                if (oldType != PhysicalDeviceType.Multiplexer) {
                    return;
                }

                if (newDevice.type() != PhysicalDeviceType.Multiplexer) {
                    HubScanManager.this.releaseHub(newDeviceAddress);
                    return;
                }
            }

            final Optional optionalOtherDevice = HubScanManager.this.deviceRepository
                    .listByNameAndType(oldState.getLogicalId(), oldState.getCategory())
                    .stream()
                    .filter(HubScanManager::isNotMultiplexer)
                    .findFirst();
            if (optionalOtherDevice.isPresent()) {
                PhysicalDevice otherDevice = (PhysicalDevice)optionalOtherDevice.get();
                String otherAddress = otherDevice.deviceAddress();
                if (otherAddress == null) {
                    Logger2.tag("found_hubs_monitor").warn(
                            "Device (%s/%s) has no address, ignoring host change",
                            otherDevice.getName(),
                            otherDevice.identifier()
                    );
                    return;
                }

                HubScanManager.this.releaseHub(otherAddress);
            }
        }
    };

    /**
     * Any session event that finds the session closed releases every want, stopping all hub scans.
     * Events while it is open are ignored.
     */
    private final Session.SessionListener hubStateListener
            = new Session.SessionListener() {
        @Override
        public void onEvent() {
            if (HubScanManager.this.stateMonitor.isOpen()) {
                return;
            }

            HubScanManager.this.releaseAllHubs();
        }
    };

}
