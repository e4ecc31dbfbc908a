package app.connection;

import binding.ContentBinder;
import app.boost.BoostSessionCallbacks;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.SetMultimap;
import collect.MapFactory;
import com.google.common.collect.MultimapBuilder;
import device.BluetoothPhysicalDevice;
import device.DefaultDeviceVisitor;
import device.Device;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.PhysicalDeviceTypes;
import device.VirtualDevice;
import app.ble.event.BleEventAdapter;
import app.ble.event.BleEventVisitor;
import app.ble.event.ConfigInProgressEvent;
import app.ble.event.LoggingEventVisitor;
import app.ble.event.SignalEvent;
import app.hub.SwitchDevice;
import javax.inject.Provider;
import logging.Logger2;
import app.zalrevel.ZalrevelConnection;
import app.zalrevel.ZalrevelSession;
import app.peldevik.BatteryCommands;
import app.peldevik.BatteryController;
import app.ble.multiplexer.ControllerApi;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.DeviceComponentFactory;
import valbevex.BatteryDevice;
import valbevex.BatteryReader;
import app.bluetooth.switcher.SmartSwitcher;
import app.bluetooth.switcher.SwitcherController;
import app.devices5.Switcher;
import app.reflect.MathUtils;
import app.reflect.SignalStrength;
import app.voltmeter2.RetryPolicy;
import app.voltmeter2.VoltmeterListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class LogicalConnectionsManager implements SessionRegistry, StoreListener {
    /**
     * Copy-on-write list, so a listener may add or remove listeners from inside a callback while a
     * notification loop is iterating, without a ConcurrentModificationException; the same listener
     * added twice is called twice.
     */
    private final Collection<RegistryListener> listeners;
    private final ILogicalPersistenceHandler persistenceHandler;
    /**
     * Logical id to the current HostedDevice; when a host changes, the entry is replaced with a
     * new instance (withPhysicalDevice or replaceHost) rather than changed in place.
     */
    private final Map<String, HostedDevice> logicalDevices;
    /**
     * Physical identifier to the logical ids it carries: a hub's identifier indexes every device
     * it hosts, and a logical id can also sit under stored session identifiers and under resolved
     * remote identifiers. Set values make a repeated put of the same pair a no-op.
     */
    private final SetMultimap<DeviceIdentifier, String> deviceIdsByRemote;
    /**
     * Logical id to enabled flag; an absent id reads as disabled in hasSession but as a change in
     * isStateChangedFor, so the first state report for a device always notifies.
     */
    private final Map<String, Boolean> enabledStates;
    private final ListenerRegistry.EntryObserver physicalListener;
    private final app.connection.EventSink.EventSinkTarget networkListener;
    private final EventForwarder eventForwarder;
    /**
     * Read only in onClose, where its result is cast to ListenerRegistry; the network provider
     * below is cast to the connection EventSink the same way.
     */
    private final Provider networkEntryProvider;
    private final MultiplexedRemoteMapper multiplexedMapper;
    private final LogicalDeviceResolver logicalResolver;
    private final HostDeviceResolver hostResolver;
    private final Provider physicalEntryProvider;
    /**
     * Null until onClose runs and again after onOpen; methods that call it in between throw
     * NullPointerException.
     */
    private ListenerRegistry physicalManager;
    private app.connection.EventSink networkManager;

    /**
     * Only builds empty state and the helper objects; neither manager is fetched here, that waits
     * for onClose.
     */
    public LogicalConnectionsManager(Provider physicalEntryProvider,
                                     final Provider networkEntryProvider,
                                     ILogicalPersistenceHandler persistenceHandler) {
        this.physicalEntryProvider = physicalEntryProvider;
        this.networkEntryProvider = networkEntryProvider;
        this.persistenceHandler = persistenceHandler;
        this.listeners = new CopyOnWriteArrayList<>();
        this.enabledStates = MapFactory.newMap();
        this.logicalDevices = new HashMap<>();
        this.deviceIdsByRemote = MultimapBuilder.hashKeys().hashSetValues().build();
        this.physicalListener = new PhysicalDeviceListener();
        this.networkListener = new NetworkDeviceListener();
        this.eventForwarder = new EventForwarder();
        this.multiplexedMapper = new MultiplexedRemoteMapper();
        this.logicalResolver = new LogicalDeviceResolver();
        this.hostResolver = new HostDeviceResolver();
    }

    /**
     * Used by getSession; describeSession uses the identically built factory below.
     */
    private static NoSuchElementException noDeviceForOrigin(DataEntry entry) {
        return new NoSuchElementException("No device exists for origin: " + entry);
    }

    private static NoSuchElementException noDeviceForOriginState(DataEntry entry) {
        return new NoSuchElementException("No device exists for origin: " + entry);
    }

    /**
     * The resolver is one shared instance whose result field is set during accept and reset before
     * it returns, so resolutions must not overlap.
     */
    private Optional<HostedDevice> findByOrigin(DataEntry entry) {
        return logicalResolver.resolve(entry);
    }

    private Optional<PhysicalDevice> findOrigin(DataEntry entry) {
        return hostResolver.resolveHost(entry);
    }

    @Override
    public HostedDevice getSession(DataEntry entry) {
        return findByOrigin(entry)
                .orElseThrow(() -> noDeviceForOrigin(entry));
    }

    @Override
    public Collection allSessions() {
        return ImmutableList.copyOf(logicalDevices.values());
    }

    @Override
    public boolean hasSession(HostedDevice device) {
        Boolean enabled = enabledStates.getOrDefault(device.getLogicalId(),
                false);

        if (enabled == null) {
            throw new IllegalStateException("Unable to read value");
        }

        return enabled;
    }

    @Override
    public Collection activeSessions() {
        return logicalDevices.values().stream()
                .filter(this::hasSession)
                .collect(Collectors.toList());
    }

    @Override
    public void removeById(String logicalDeviceId) {
        HostedDevice device = logicalDevices.get(logicalDeviceId);

        if (device == null) {
            return;
        }

        if (!multiplexedMapper.findRemoteId(device).isPresent()) {
            Logger2
                    .withTag("conn_manager")
                    .warn("[%s] Multiplexed device ID does not exist for device %s",
                            device.getPhysicalDevice().deviceAddress(),
                            device.getLogicalId());

            return;
        }

        subscribeMultiplexed(device);

        // Linear scan over every physical entry the manager holds, comparing identifiers with the
        // logical device's host.
        boolean hasHost =
                this.physicalManager.getAll().stream()
                        .anyMatch(physical -> matchesMultiplexer(device, physical));

        if (hasHost) {
            enabledStates.put(device.getLogicalId(), true);
        }

        notifyEnabledStateChanged(device, true);
    }

    @Override
    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onOpen() {
        networkManager.removeHandler(networkListener);
        networkManager.onRegister(eventForwarder);
        physicalManager.removeObserver(physicalListener);
        physicalManager.register(eventForwarder);
        physicalManager.removeSink(multiplexedMapper);

        multiplexedMapper.keysByLocalId.clear();
        deviceIdsByRemote.clear();
        logicalDevices.clear();
        // After these two lines every call that uses a manager throws NullPointerException until
        // onClose runs again.
        physicalManager = null;
        networkManager = null;
    }

    @Override
    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyCreated(DeviceCategory category, EventSink listener) {
        eventForwarder.listenersByDevice
                .computeIfPresent(category, (key, consumers) -> removeFromList(listener, key, consumers));
    }

    @Override
    public boolean hasEntry(PhysicalDevice entry) {
        if (deviceIdsByRemote.containsKey(entry.identifier())) {
            return true;
        }

        if (multiplexedMapper.isMappedHost(entry)) {
            return true;
        }

        return false;
    }

    private HostedDevice findByHost(PhysicalDevice host) {
        return findByRemoteId(host.identifier());
    }

    @Override
    public void notifyUpdated(DeviceCategory category, EventSink listener) {
        eventForwarder.listenersByDevice
                .compute(category, (key, consumers) -> addEntryToList(listener, key, consumers));
    }

    private HostedDevice findByRemoteId(DeviceIdentifier identifier) {
        // Returns null when the identifier indexes no logical id or several; for example {"a"}
        // gives the device "a", while {} or {"a","b"} look up a null key, which finds nothing in
        // this map.
        Collection<String> logicalIds = deviceIdsByRemote.get(identifier);
        // A hub's identifier indexes every device it hosts, so with several it names none of them.
        String logicalId = logicalIds.size() == 1 ? Iterables.getOnlyElement(logicalIds) : null;
        return logicalDevices.get(logicalId);
    }

    @Override
    public Optional findByKey(DeviceIdentifier identifier) {
        return Optional.ofNullable(findByRemoteId(identifier));
    }

    @Override
    public void replaceEntry(PhysicalDevice entry, PhysicalDevice replacement) {
        Optional<ControllerApi> session = physicalManager.lookup(entry)
                .map(LogicalConnectionsManager::castToSession);

        // No session, or a session the cast does not turn into a ControllerApi, ends the call
        // without any change.
        if (!session.isPresent()) {
            return;
        }

        ControllerApi controller = session.get();
        Collection<String> logicalIds = deviceIdsByRemote.get(replacement.identifier());
        Optional<HostedDevice> directDevice = Optional.empty();

        for (String logicalId : logicalIds) {
            HostedDevice device = logicalDevices.get(logicalId);

            if (device.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer) {
                continue;
            }

            directDevice = Optional.of(device);
            break;
        }

        directDevice.ifPresent(device -> forwardSubscribe(controller, device));
    }

    @Override
    public DeviceComponentFactory getConfig() {
        return new ServiceFactory();
    }

    @Override
    public void onClose() {
        physicalManager = (ListenerRegistry) physicalEntryProvider.get();
        networkManager = (app.connection.EventSink) networkEntryProvider.get();

        loadHostedDevices();
        multiplexedMapper.reloadAll();
        physicalManager.addObserver(physicalListener);
        physicalManager.unregister(eventForwarder);
        physicalManager.addSink(multiplexedMapper);
        networkManager.onUnregister(eventForwarder);
        networkManager.addHandler(networkListener);
    }

    @Override
    public void removeSession(HostedDevice device) {
        final HostedDevice removed = logicalDevices.remove(device.getLogicalId());

        if (removed == null) {
            return;
        }

        Logger2
                .withTag("conn_manager")
                .info("[%s] Deleting hosted device %s...",
                        device.getPhysicalDevice().deviceAddress(),
                        device.getLogicalId());

        // A category mismatch throws IllegalStateException; by then the entry is already out of
        // logicalDevices and none of the steps below run.
        Preconditions.checkState(device.getCategory() == removed.getCategory());

        final PhysicalDevice host = removed.getPhysicalDevice();

        persistenceHandler.deleteDevice(removed);
        deviceIdsByRemote.remove(host.identifier(), removed.getLogicalId());
        enabledStates.remove(removed.getLogicalId());

        // hasLogicalDevice runs after this device left the map, so it asks whether other devices
        // still use the same hub. The unsubscribe must come before clearMappingsFor, because it
        // finds the remote id through the mapper key that call drops.
        if (host.type() == PhysicalDeviceType.Multiplexer && hasLogicalDevice(host)) {
            unsubscribeMultiplexed(device);
        }

        multiplexedMapper.clearMappingsFor(removed);

        for (RegistryListener listener : listeners) {
            listener.onCreated(removed);
        }

        Logger2
                .withTag("conn_manager")
                .info("[%s] Hosted device %s is deleted",
                        device.getPhysicalDevice().deviceAddress(),
                        device.getLogicalId());

        if (host.type() == PhysicalDeviceType.Multiplexer) {
            // Takes the first stored mapping whose type is a hub, detaches it from the physical
            // manager and removes this logical id from its index entry.
            persistenceHandler
                    .loadMappings(removed.getLogicalId(), removed.getCategory())
                    .stream()
                    .filter(PhysicalDeviceTypes.including(PhysicalDeviceType.Multiplexer))
                    .findFirst()
                    .ifPresent(physical -> removeHost(removed, (PhysicalDevice) physical));
        }

        // Evicts the host only when no remaining logical device has the same host identifier; a
        // hub with other remotes is kept.
        if (!hasLogicalDevice(host)) {
            Logger2
                    .withTag("conn_manager")
                    .info("[%s] Deleting physical device %s...",
                            host.deviceAddress(),
                            host.identifier());

            this.physicalManager.evict(host);
        }
    }

    @Override
    public PhysicalDeviceType describeSession(DataEntry entry) {
        HostedDevice device = findByOrigin(entry)
                .orElseThrow(() -> noDeviceForOriginState(entry));

        if (device.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer) {
            return multiplexedMapper.findRemoteType(device)
                    .orElseThrow(() -> physicalTypeMissing(device));
        } else {
            return device.getPhysicalDevice().type();
        }
    }

    @Override
    public void removeByName(String name) {
        HostedDevice device = logicalDevices.get(name);

        if (device == null) {
            return;
        }

        unsubscribeMultiplexed(device);
        enabledStates.put(device.getLogicalId(), false);
        notifyEnabledStateChanged(device, false);
        setDeviceSignal(device, SignalStrength.NoSignal, false);
    }

    /**
     * Moves a logical device onto a new hub host: storage swaps the host and drops the old record,
     * the mapping is rewritten with a null second identifier, the old host's index and mapper
     * entries go, the new host is stored, the map and index take the updated device, and listeners
     * get onMove with the previous host. A non-hub new host returns empty at once, and an unknown
     * logical id only logs an error.
     */
    private Optional<HostedDevice> updateLogicalHost(String logicalId, PhysicalDevice newHost) {
        if (newHost.type() != PhysicalDeviceType.Multiplexer) {
            return Optional.empty();
        }

        HostedDevice current = logicalDevices.get(logicalId);
        HostedDevice updated = null;

        if (current != null) {
            Logger2
                    .withTag("conn_manager")
                    .debug("Updating logical %s with new host (%d/%s)",
                            logicalId,
                            newHost.identifier().getValue(),
                            newHost.deviceAddress());

            // The returned device carries the new host; the old one is still needed below for
            // deleteOldHost and the onMove notification.
            updated = persistenceHandler.replaceHost(current, newHost);
            persistenceHandler.deleteRecord(current);
            persistenceHandler.updateMapping(updated.getLogicalId(), updated.getCategory(),
                    updated.getPhysicalDevice().identifier(), null);
            // Must run before updateHostedDevice so the old identifier's index pair is removed
            // while the new one is added; its precondition throws if the current host is not a
            // hub.
            deleteOldHost(current);
            persistenceHandler.updateHost(updated, newHost);
            updateHostedDevice(updated);
            notifyHostChangedDetail(updated, current.getPhysicalDevice());
        } else {
            Logger2
                    .withTag("conn_manager")
                    .error("Failed attempt to updating logical %s with new host (%d/%s)",
                            logicalId,
                            newHost.identifier().getValue(),
                            newHost.deviceAddress());
        }

        return Optional.ofNullable(updated);
    }

    /**
     * Linear scan of every logical device comparing host identifiers with the given host.
     */
    private boolean hasLogicalDevice(PhysicalDevice host) {
        return logicalDevices.values()
                .stream()
                .map(HostedDevice::getPhysicalDevice)
                .map(PhysicalDevice::identifier)
                .anyMatch(id -> matchesRemoteId(host, id));
    }

    /**
     * Absent counts as changed, so with no recorded flag both true and false return true; with
     * true recorded, asking for true returns false. The Boolean is unboxed for the comparison.
     */
    private boolean isStateChangedFor(String logicalId, boolean enabled) {
        Boolean current = enabledStates.get(logicalId);
        return current == null || current != enabled;
    }

    /**
     * Writes the subscribe command with the remote id and category on the given session; a device
     * without a mapper key only logs a warning.
     */
    private void forwardSubscribe(ControllerApi controllerSession, HostedDevice logicalDevice) {
        Optional<RemoteId> optionalRemoteId = multiplexedMapper.findRemoteId(logicalDevice);

        if (!optionalRemoteId.isPresent()) {
            Logger2
                    .withTag("conn_manager")
                    .warn("[%s] Multiplexed device ID does not exist for device %s",
                            logicalDevice.getPhysicalDevice().deviceAddress(),
                            logicalDevice.getLogicalId());

            return;
        }

        controllerSession.writeCommand(optionalRemoteId.get().getId(),
                logicalDevice.getCategory());
    }

    /**
     * Detaches the physical entry from the manager and drops only this logical id from that
     * entry's index set.
     */
    private void removeHost(HostedDevice device, PhysicalDevice entry) {
        physicalManager.detach(entry);
        deviceIdsByRemote.remove(entry.identifier(), device.getLogicalId());
    }

    /**
     * Precondition: the device's host is a hub, else IllegalStateException. The host is evicted
     * only while storage still has a record for its identifier.
     */
    private void deleteOldHost(HostedDevice device) {
        Logger2
                .withTag("conn_manager")
                .info("[%s] Deleting old host device %s...",
                        device.getPhysicalDevice().deviceAddress(),
                        device.getLogicalId());

        Preconditions.checkState(device.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer);

        PhysicalDevice host = device.getPhysicalDevice();
        deviceIdsByRemote.remove(host.identifier(), device.getLogicalId());
        multiplexedMapper.clearMappingsFor(device);

        if (persistenceHandler.hasRecord(host.identifier())) {
            physicalManager.evict(host);
        }
    }

    /**
     * Replaces any device with the same logical id, indexes it under its host, and notifies every
     * listener through onRemoved; the enabled flag is left untouched.
     */
    private void addHostedDevice(HostedDevice device) {
        Logger2
                .withTag("conn_manager")
                .info("[%s] Hosted device %s is added",
                        device.getPhysicalDevice().deviceAddress(),
                        device.getLogicalId());

        this.logicalDevices.put(device.getLogicalId(), device);
        this.deviceIdsByRemote.put(device.getPhysicalDevice().identifier(), device.getLogicalId());

        for (RegistryListener listener : this.listeners) {
            listener.onRemoved(device);
        }
    }

    /**
     * Like addHostedDevice but without notifying; a pair indexed under a previous host is not
     * removed here, callers remove it first.
     */
    private void updateHostedDevice(HostedDevice device) {
        Logger2
                .withTag("conn_manager")
                .info("[%s] Hosted device %s is updated",
                        device.getPhysicalDevice().deviceAddress(),
                        device.getLogicalId());

        this.logicalDevices.put(device.getLogicalId(), device);
        this.deviceIdsByRemote.put(device.getPhysicalDevice().identifier(), device.getLogicalId());
    }

    /**
     * Drops the map entry and this host's index pair, then notifies through onCreated; other index
     * pairs for the id stay.
     */
    private void removeHostedDevice(HostedDevice device) {
        Logger2
                .withTag("conn_manager")
                .info("[%s] Hosted device %s is removed",
                        device.getPhysicalDevice().deviceAddress(),
                        device.getLogicalId());

        this.logicalDevices.remove(device.getLogicalId());
        this.deviceIdsByRemote.remove(device.getPhysicalDevice().identifier(), device.getLogicalId());

        for (RegistryListener listener : this.listeners) {
            listener.onCreated(device);
        }
    }

    /**
     * entry is the previous host; the device already carries the new one, and both appear in the
     * log line before each listener gets onMove.
     */
    private void notifyHostChangedDetail(HostedDevice logicalDevice, PhysicalDevice entry) {
        Logger2
                .withTag("conn_manager")
                .debug("Notifying changed host of logical %s from (%d/%s) to (%d/%s)",
                        logicalDevice.getLogicalId(),
                        entry.identifier().getValue(),
                        entry.deviceAddress(),
                        logicalDevice.getPhysicalDevice().identifier().getValue(),
                        logicalDevice.getPhysicalDevice().deviceAddress());

        for (RegistryListener listener : this.listeners) {
            listener.onMove(logicalDevice, entry);
        }
    }

    /**
     * The flag is stored before notifying so a listener that calls hasSession from onUpdated
     * already sees true.
     */
    private void notifyEnabledState(HostedDevice device) {
        enabledStates.put(device.getLogicalId(), true);

        for (SessionRegistry.RegistryListener listener : listeners) {
            listener.onUpdated(device);
        }
    }

    /**
     * Stores false before notifying through onAdded, for the same reason as notifyEnabledState.
     */
    private void notifyDisabledState(HostedDevice device) {
        enabledStates.put(device.getLogicalId(), false);

        for (SessionRegistry.RegistryListener listener : listeners) {
            listener.onAdded(device);
        }
    }

    /**
     * Leaves the flag alone; isLinked only chooses between onDeleted (true) and onReset (false)
     * for every listener.
     */
    private void notifyEnabledStateChanged(HostedDevice logicalDevice, boolean isLinked) {
        Logger2
                .withTag("conn_manager")
                .debug("Notifying changed enabled state of logical %s", logicalDevice.getLogicalId());

        for (RegistryListener listener : this.listeners) {
            if (isLinked) {
                listener.onDeleted(logicalDevice);
            } else {
                listener.onReset(logicalDevice);
            }
        }
    }

    /**
     * isLinked becomes the event's forced flag; the event skips the origin and enabled-flag
     * handling of send and goes straight to the visitor and the category sinks.
     */
    private void setDeviceSignal(HostedDevice logicalDevice, SignalStrength signal,
                                 boolean isLinked) {

        eventForwarder.dispatchEvent(logicalDevice, signal, isLinked);
    }

    /**
     * No-op for devices not hosted by a hub. Needs both a session on the hub that converts to
     * ControllerApi and a remote id from the mapper, and only logs a warning when either is
     * missing.
     */
    private void subscribeMultiplexed(HostedDevice device) {
        if (device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return;
        }

        Logger2
                .withTag("conn_manager")
                .info("[%s] Subscribing multiplexed device %s...",
                        device.getPhysicalDevice().deviceAddress(),
                        device.getLogicalId());

        Optional<ControllerApi> session = physicalManager.lookup(device.getPhysicalDevice())
                .map(LogicalConnectionsManager::castToSession);

        if (!session.isPresent()) {
            Logger2
                    .withTag("conn_manager")
                    .warn("[%s] Session does not exist for device %s",
                            device.getPhysicalDevice().deviceAddress(),
                            device.getPhysicalDevice().identifier());

            return;
        }

        Optional<RemoteId> remoteId = multiplexedMapper.findRemoteId(device);

        if (!remoteId.isPresent()) {
            Logger2
                    .withTag("conn_manager")
                    .warn("[%s] Multiplexed device ID does not exist for device %s",
                            device.getPhysicalDevice().deviceAddress(),
                            device.getLogicalId());

            return;
        }

        //noinspection OptionalGetWithoutIsPresent
        session.get().writeCommand(remoteId.get().getId(),
                device.getCategory());
    }

    /**
     * Mirrors subscribeMultiplexed, but sends writeRequest instead of writeCommand with the same
     * remote id and category.
     */
    private void unsubscribeMultiplexed(HostedDevice device) {
        if (device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return;
        }

        Logger2
                .withTag("conn_manager")
                .info("[%s] Unsubscribing multiplexed device %s...",
                        device.getPhysicalDevice().deviceAddress(),
                        device.getLogicalId());

        Optional<ControllerApi> session = physicalManager.lookup(device.getPhysicalDevice())
                .map(LogicalConnectionsManager::castToSession);

        if (!session.isPresent()) {
            Logger2
                    .withTag("conn_manager")
                    .warn("[%s] Session does not exist for device %s",
                            device.getPhysicalDevice().deviceAddress(),
                            device.getPhysicalDevice().identifier());

            return;
        }

        Optional<RemoteId> remoteId = multiplexedMapper.findRemoteId(device);

        if (!remoteId.isPresent()) {
            Logger2
                    .withTag("conn_manager")
                    .warn("[%s] Multiplexed device ID does not exist for device %s",
                            device.getPhysicalDevice().deviceAddress(),
                            device.getLogicalId());

            return;
        }

        //noinspection OptionalGetWithoutIsPresent
        session.get().writeRequest(remoteId.get().getId(),
                device.getCategory());
    }

    /**
     * Remapping function for compute: reuses the existing list or starts a copy-on-write one;
     * category is not used.
     */
    private static Collection<EventSink> addEntryToList(EventSink listener, DeviceCategory category,
                                                            Collection<EventSink> consumers) {
        Collection<EventSink> result = consumers != null ? consumers : new CopyOnWriteArrayList<>();
        result.add(listener);
        return result;
    }

    /**
     * Only reached through computeIfPresent, so consumers is never null here; returning the same
     * list keeps the key mapped even when it becomes empty.
     */
    private static Collection<EventSink> removeFromList(EventSink listener, DeviceCategory category,
                                                            Collection<EventSink> consumers) {
        consumers.remove(listener);
        return consumers;
    }

    private static boolean matchesMultiplexer(HostedDevice device, PhysicalDevice physical) {
        // Objects.equals lets a null identifier on either side compare without throwing.
        return Objects.equals(physical.identifier(), device.getPhysicalDevice().identifier());
    }

    private static boolean matchesRemoteId(PhysicalDevice host, DeviceIdentifier identifier) {
        return Objects.equals(host.identifier(), identifier);
    }

    /**
     * The lookup's map turns a null result into an empty Optional, so callers only need the
     * presence check.
     */
    private static ControllerApi castToSession(BluetoothSession session) {
        return (ControllerApi) MathUtils.castIfInstance(session, ControllerApi.class);
    }

    private static IllegalStateException physicalTypeMissing(HostedDevice device) {
        return new IllegalStateException(
                "Physical type is not found for multiplexed device: " + device.getLogicalId());
    }

    /**
     * Indexes each stored device under its host identifier and under every session identifier
     * stored for it; duplicate pairs collapse in the set. No listener is notified and no enabled
     * flag is set.
     */
    private void loadHostedDevices() {
        Collection<HostedDevice> hostedDevices = persistenceHandler.loadAllDevices();

        for (HostedDevice hostedDevice : hostedDevices) {
            logicalDevices.put(hostedDevice.getLogicalId(), hostedDevice);
            deviceIdsByRemote.put(hostedDevice.getPhysicalDevice().identifier(),
                    hostedDevice.getLogicalId());

            List<DeviceIdentifier> sessionIdentifiers = persistenceHandler.loadSessions(
                    hostedDevice.getLogicalId(), hostedDevice.getCategory());

            for (DeviceIdentifier identifier : sessionIdentifiers) {
                deviceIdsByRemote.put(identifier,
                        hostedDevice.getLogicalId());
            }
        }
    }

    private Collection<HostedDevice> getLogicalDevicesForHost(PhysicalDevice host) {
        // The order follows the hash set for the identifier; ids are mapped through logicalDevices
        // without a presence check.
        return deviceIdsByRemote.get(host.identifier())
                .stream()
                .map(logicalDevices::get)
                .collect(Collectors.toList());
    }

    /**
     * Forwards only config-in-progress events: the origin is resolved to a logical device and each
     * listener gets onStateChanged with the event's flag; an unresolved origin is ignored.
     * EventForwarder wraps it in a logging visitor.
     */
    private final class ConnectionEventListener extends BleEventAdapter {
        @Override
        public void visitConfigInProgress(ConfigInProgressEvent event) {
            super.visitConfigInProgress(event);

            Optional<HostedDevice> found = findByOrigin(event.getOrigin());

            if (!found.isPresent()) {
                return;
            }

            //noinspection OptionalGetWithoutIsPresent
            final HostedDevice device = found.get();

            for (SessionRegistry.RegistryListener listener : listeners) {
                listener.onStateChanged(device, event.isConfigInProgress());
            }
        }
    }

    /**
     * Both entry kinds carry a physical device; an entry kind this visitor does not handle leaves
     * the field null and yields an empty result.
     */
    private static final class HostDeviceResolver implements DataEntry.EntryVisitor {
        private PhysicalDevice resolvedHost;

        @Override
        public void visitLog(DataEntry.LogEntry entry) {
            resolvedHost = entry.getPhys();
        }

        @Override
        public void visitPhys(DataEntry.PhysEntry entry) {
            resolvedHost = entry.getPhys();
        }

        public Optional<PhysicalDevice> resolveHost(DataEntry entry) {
            entry.accept(this);

            Optional<PhysicalDevice> result = Optional.ofNullable(resolvedHost);
            // Resetting keeps one resolution's host from leaking into the next call, whose entry
            // might not set the field.
            resolvedHost = null;
            return result;
        }
    }

    /**
     * Storage contract for logical devices, host records, hub remote mappings and session links,
     * used by the manager and the mapper.
     */
    @SuppressWarnings("all")
    public interface ILogicalPersistenceHandler {
        void deleteSavedDevice(PhysicalDevice param1);

        void saveMultiplexedMapping(String param1, DeviceCategory param2, String param3);

        void updateMapping(String param1, DeviceCategory param2, DeviceIdentifier param3, DeviceIdentifier param4);

        List<PhysicalDevice> loadMappings(String param1, DeviceCategory param2);

        void attachSession(PhysicalDevice param1, BluetoothSession param2);

        Optional<HostedDevice> findRecord(PhysicalDevice param1);

        Optional<ReplacementResult> createLogicalDevice(SaveMultiplexedDeviceParams param1);

        void deleteDevice(HostedDevice param1);

        void saveDeviceName(PhysicalDevice param1, String param2);

        Optional<HostedDevice> findSession(PhysicalDevice param1, BluetoothSession param2);

        void updateHost(HostedDevice param1, PhysicalDevice param2);

        boolean hasRecord(DeviceIdentifier param1);

        boolean hasEntry(String param1, DeviceCategory param2);

        Optional<String> findLinkedHost(HostedDevice param1);

        Optional<String> findSwitcherRecord(VirtualDevice param1);

        HostedDevice replaceHost(HostedDevice param1, PhysicalDevice param2);

        Collection<HostedDevice> loadAllDevices();

        void deleteRecord(HostedDevice param1);

        PhysicalDevice findHostForRemote(DeviceIdentifier param1);

        List<DeviceIdentifier> loadSessions(String param1, DeviceCategory param2);

        @SuppressWarnings("all")
        final class ReplacementResult {
            public final HostedDevice iLogicalDevice;
            public final boolean changed;
            public final PhysicalDevice host;

            private ReplacementResult(final HostedDevice iLogicalDevice,
                                      final boolean changed,
                                      final PhysicalDevice host) {
                if (iLogicalDevice == null) {
                    throw new NullPointerException("iLogicalDevice is marked non-null but is null");
                }
                this.iLogicalDevice = iLogicalDevice;
                this.changed = changed;
                this.host = host;
            }

            /**
             * Rejects a null device before constructing; the constructor checks it again, so both
             * entry points throw NullPointerException the same way.
             */
            public static ReplacementResult create(final HostedDevice iLogicalDevice,
                                                   final boolean changed,
                                                   final PhysicalDevice host) {
                if (iLogicalDevice == null) {
                    throw new NullPointerException("iLogicalDevice is marked non-null but is null");
                }
                return new ReplacementResult(iLogicalDevice, changed, host);
            }

            /** The same as create, under the name DeviceHub uses. */
            public static ReplacementResult of(final HostedDevice iLogicalDevice,
                                               final boolean changed,
                                               final PhysicalDevice host) {
                // Only delegates, so it has exactly create's null rule.
                return create(iLogicalDevice, changed, host);
            }
        }

        @SuppressWarnings("all")
        final class SaveMultiplexedDeviceParams {
            private final PhysicalDevice hostDevice;
            private final String remoteIdentifier;
            private final DeviceCategory type;
            private final String physicalName;
            private final String physicalAddress;
            private final PhysicalDeviceType physicalType;

            SaveMultiplexedDeviceParams(final PhysicalDevice hostDevice,
                                        final String remoteIdentifier,
                                        final DeviceCategory type,
                                        final String physicalName,
                                        final String physicalAddress,
                                        final PhysicalDeviceType physicalType) {
                if (hostDevice == null) {
                    throw new NullPointerException("hostDevice is marked non-null but is null");
                }
                if (remoteIdentifier == null) {
                    throw new NullPointerException("remoteIdentifier is marked non-null but is null");
                }
                if (type == null) {
                    throw new NullPointerException("type is marked non-null but is null");
                }
                if (physicalName == null) {
                    throw new NullPointerException("physicalName is marked non-null but is null");
                }
                if (physicalAddress == null) {
                    throw new NullPointerException("physicalAddress is marked non-null but is null");
                }
                if (physicalType == null) {
                    throw new NullPointerException("physicalType is marked non-null but is null");
                }
                this.hostDevice = hostDevice;
                this.remoteIdentifier = remoteIdentifier;
                this.type = type;
                this.physicalName = physicalName;
                this.physicalAddress = physicalAddress;
                this.physicalType = physicalType;
            }

            public static SaveMultiplexedDeviceParamsBuilder builder() {
                return new SaveMultiplexedDeviceParamsBuilder();
            }

            public PhysicalDevice hostDevice() {
                return this.hostDevice;
            }

            public String physicalAddress() {
                return this.physicalAddress;
            }

            public String physicalName() {
                return this.physicalName;
            }

            public PhysicalDeviceType physicalType() {
                return this.physicalType;
            }

            public String remoteIdentifier() {
                return this.remoteIdentifier;
            }

            public DeviceCategory type() {
                return this.type;
            }

            // The names DeviceHub reads the parameters under.
            public PhysicalDevice physicalDevice() {
                return this.hostDevice;
            }

            public String remoteId() {
                return this.remoteIdentifier;
            }

            public DeviceCategory category() {
                return this.type;
            }

            // name() is the remote id that the hub's device rows are looked up by (remote_id),
            // description() the remote's name stored with it, or its address while the hub holds no
            // name for it.
            public String name() {
                return this.remoteIdentifier;
            }

            public String description() {
                return Strings.isNullOrEmpty(this.physicalName) ? this.physicalAddress : this.physicalName;
            }

            @SuppressWarnings("all")
            public static class SaveMultiplexedDeviceParamsBuilder {
                private PhysicalDevice hostDevice;
                private String remoteIdentifier;
                private DeviceCategory type;
                private String physicalName;
                private String physicalAddress;
                private PhysicalDeviceType physicalType;

                SaveMultiplexedDeviceParamsBuilder() {
                }

                public SaveMultiplexedDeviceParams build() {
                    return new SaveMultiplexedDeviceParams(this.hostDevice, this.remoteIdentifier, this.type, this.physicalName, this.physicalAddress, this.physicalType);
                }

                public SaveMultiplexedDeviceParamsBuilder hostDevice(final PhysicalDevice hostDevice) {
                    if (hostDevice == null) {
                        throw new NullPointerException("hostDevice is marked non-null but is null");
                    }
                    this.hostDevice = hostDevice;
                    return this;
                }

                public SaveMultiplexedDeviceParamsBuilder physicalAddress(final String physicalAddress) {
                    if (physicalAddress == null) {
                        throw new NullPointerException("physicalAddress is marked non-null but is null");
                    }
                    this.physicalAddress = physicalAddress;
                    return this;
                }

                public SaveMultiplexedDeviceParamsBuilder physicalName(final String physicalName) {
                    if (physicalName == null) {
                        throw new NullPointerException("physicalName is marked non-null but is null");
                    }
                    this.physicalName = physicalName;
                    return this;
                }

                public SaveMultiplexedDeviceParamsBuilder physicalType(final PhysicalDeviceType physicalType) {
                    if (physicalType == null) {
                        throw new NullPointerException("physicalType is marked non-null but is null");
                    }
                    this.physicalType = physicalType;
                    return this;
                }

                public SaveMultiplexedDeviceParamsBuilder remoteIdentifier(final String remoteIdentifier) {
                    if (remoteIdentifier == null) {
                        throw new NullPointerException("remoteIdentifier is marked non-null but is null");
                    }
                    this.remoteIdentifier = remoteIdentifier;
                    return this;
                }

                public SaveMultiplexedDeviceParamsBuilder type(final DeviceCategory type) {
                    if (type == null) {
                        throw new NullPointerException("type is marked non-null but is null");
                    }
                    this.type = type;
                    return this;
                }

                /**
                 * Lists every field including unset nulls, which helps when build() rejects a
                 * partly filled builder.
                 */
                public String toString() {
                    return "LogicalConnectionsManager.ILogicalPersistenceHandler.SaveMultiplexedDeviceParams.SaveMultiplexedDeviceParamsBuilder(hostDevice=" + this.hostDevice + ", remoteIdentifier=" + this.remoteIdentifier + ", type=" + this.type + ", physicalName=" + this.physicalName + ", physicalAddress=" + this.physicalAddress + ", physicalType=" + this.physicalType + ")";
                }
            }
        }
    }

    /**
     * Tracks hub remotes by HubRemoteKey (hub identifier plus remote id): localIds maps a key to
     * its logical id, addresses to the remote's address, typeByKey to the remote's own physical
     * type, and keysByLocalId is the reverse index. It is registered as a sink on the physical
     * manager; applyChange records a remote, applyUpdate renames it and applyRemoval disables its
     * device.
     */
    final class MultiplexedRemoteMapper implements DispatchHandler {
        private final Map<HubRemoteKey, String> localIds;
        private final Map<HubRemoteKey, String> addresses;
        /**
         * Reverse index cleared by onOpen and rebuilt from storage by reloadAll, so it can hold
         * keys for which localIds has nothing.
         */
        private final SetMultimap<String, HubRemoteKey> keysByLocalId;
        private final Map<HubRemoteKey, PhysicalDeviceType> typeByKey;

        private MultiplexedRemoteMapper() {
            this.localIds = new HashMap<>();
            this.addresses = new HashMap<>();
            this.keysByLocalId = MultimapBuilder.hashKeys().hashSetValues().build();
            this.typeByKey = MapFactory.newMap();
        }

        @Override
        public void applyUpdate(PhysicalDevice entry, Device device) {
            final HubRemoteKey key = keyFor(entry, device);

            device.accept(DefaultDeviceVisitor.switchVisitor(
                    remote -> onRemoteMappingChanged(key, device, remote)));
        }

        @Override
        public void applyRemoval(PhysicalDevice entry, Device device) {
            final HubRemoteKey key = keyFor(entry, device);
            findLogicalFor(entry, device)
                    .ifPresent(logicalDevice -> removeMapping(key, logicalDevice));
        }

        @Override
        public void applyChange(PhysicalDevice entry, Device device) {
            final HubRemoteKey key = newKey(entry, RemoteId.of(device.getLogicalId()));
            final ILogicalPersistenceHandler.SaveMultiplexedDeviceParams.SaveMultiplexedDeviceParamsBuilder builder =
                    ILogicalPersistenceHandler.SaveMultiplexedDeviceParams.builder()
                            .hostDevice(entry)
                            .remoteIdentifier(device.getLogicalId())
                            .type(device.getCategory());

            // Only a SwitchDevice fills name, address and type; for other device kinds those stay
            // unset and build() below throws NullPointerException.
            device.accept(DefaultDeviceVisitor.switchVisitor(
                    remote -> fillBuilder(builder, key, remote)));

            final ILogicalPersistenceHandler.SaveMultiplexedDeviceParams params = builder.build();
            final Optional<ILogicalPersistenceHandler.ReplacementResult> created =
                    persistenceHandler.createLogicalDevice(params);

            if (!created.isPresent()) {
                return;
            }

            final ILogicalPersistenceHandler.ReplacementResult result = created.get();
            final HostedDevice logicalDevice = result.iLogicalDevice;
            // Compares the reporting hub with the host storage has for the device; a difference
            // forces the reverse-index entry below.
            final boolean sameHost = Objects.equals(entry.identifier(), logicalDevice.getPhysicalDevice().identifier());
            final PhysicalDevice previousHost = result.host;

            if (previousHost != null) {
                // The previous host is discarded from the manager, and the mapping records the
                // device's host identifier paired with the previous host's identifier.
                physicalManager.discard(previousHost);
                persistenceHandler.updateMapping(logicalDevice.getLogicalId(),
                        logicalDevice.getCategory(),
                        logicalDevice.getPhysicalDevice().identifier(),
                        previousHost.identifier());
            }

            boolean needsPhysical =
                    result.changed ||
                            persistenceHandler.hasEntry(logicalDevice.getLogicalId(), logicalDevice.getCategory());

            if (needsPhysical) {
                // A placeholder with DeviceIdentifier.NONE; physicalManager.resolve returns the
                // registered device whose identifier is then stored in the mapping and indexed to
                // this logical id.
                BluetoothPhysicalDevice physical =
                        BluetoothPhysicalDevice.builder()
                                .identifier(DeviceIdentifier.NONE)
                                .deviceAddress(params.physicalAddress())
                                .name(params.physicalName())
                                .type(params.physicalType())
                                .build();

                PhysicalDevice resolved = physicalManager.resolve(physical);
                persistenceHandler.updateMapping(logicalDevice.getLogicalId(),
                        logicalDevice.getCategory(),
                        logicalDevice.getPhysicalDevice().identifier(),
                        resolved.identifier());
                deviceIdsByRemote.put(resolved.identifier(), logicalDevice.getLogicalId());
            }

            this.localIds.put(key, logicalDevice.getLogicalId());
            this.addresses.put(key, params.physicalAddress());

            // For example, an existing device reported again by the same hub with no previous host
            // skips this, keeping whatever reloadAll restored for it.
            if (result.changed || !sameHost || result.host != null) {
                this.keysByLocalId.put(logicalDevice.getLogicalId(), key);
            }

            // Both branches can run: a newly created device that also reports a previous host is
            // first added with notification, then updated with an onMove.
            if (result.changed) {
                addHostedDevice(logicalDevice);
            }

            if (result.host != null) {
                updateHostedDevice(logicalDevice);
                notifyHostChangedDetail(logicalDevice, result.host);
            }
        }

        /**
         * Same key as applyChange builds, so update and removal find what applyChange recorded.
         */
        private HubRemoteKey keyFor(PhysicalDevice entry, Device device) {
            return newKey(entry, RemoteId.of(device.getLogicalId()));
        }

        private void saveRemoteName(String name, PhysicalDevice entry) {
            persistenceHandler.saveDeviceName(entry, name);
        }

        /**
         * Disables the device (flag false, listeners through onAdded), sends a forced and then an
         * unforced NoSignal, and drops the key from the forward maps; keysByLocalId keeps it.
         */
        private void removeMapping(HubRemoteKey key, HostedDevice device) {
            notifyDisabledState(device);
            setDeviceSignal(device, SignalStrength.NoSignal, true);
            setDeviceSignal(device, SignalStrength.NoSignal, false);
            this.localIds.remove(key);
            this.addresses.remove(key);
            this.typeByKey.remove(key);
        }

        private HubRemoteKey newKey(PhysicalDevice host, RemoteId remoteId) {
            return HubRemoteKey.of(host.identifier(), remoteId);
        }

        /**
         * Stores the given physical device's type, not the hub's, under the key.
         */
        private void recordType(HubRemoteKey key, PhysicalDevice hubEntry) {
            typeByKey.put(key, hubEntry.type());
        }

        /**
         * Rebuilds the reverse-index key from the device's stored host and remote id, and takes
         * the remote's type from the first stored non-hub mapping. localIds and addresses are not
         * filled here, so hasMappingFor stays false for the device until applyChange records the
         * key.
         */
        private void restoreMapping(HostedDevice logicalDevice, RemoteId remoteId) {
            HubRemoteKey key = newKey(logicalDevice.getPhysicalDevice(), remoteId);
            keysByLocalId.put(logicalDevice.getLogicalId(), key);
            persistenceHandler
                    .loadMappings(logicalDevice.getLogicalId(), logicalDevice.getCategory())
                    .stream()
                    .filter(physical -> isNotMultiplexed(physical))
                    .findFirst()
                    .ifPresent(physical -> recordType(key, physical));
        }

        /**
         * Copies the remote's name, address and type into the builder and records the type, so
         * describeSession can answer for it later.
         */
        private void fillBuilder(ILogicalPersistenceHandler.SaveMultiplexedDeviceParams.SaveMultiplexedDeviceParamsBuilder builder,
                                 HubRemoteKey key,
                                 SwitchDevice remote) {

            builder.physicalName(remote.getName());
            builder.physicalAddress(remote.getDeviceAddress());
            builder.physicalType(remote.getPhysicalType());
            typeByKey.put(key, remote.getPhysicalType());
        }

        /**
         * The name is stored under the remote id first, even when no logical id is known for the
         * key yet; only then is the remote's own physical device renamed.
         */
        private void onRemoteMappingChanged(HubRemoteKey key, Device device, SwitchDevice remote) {
            String name = remote.getName();
            persistenceHandler.saveMultiplexedMapping(key.getRemoteId().getId(), device.getCategory(),
                    name);
            String localId = this.localIds.get(key);

            if (localId == null) {
                return;
            }

            // Searches every physical identifier that indexes this local id, and the first one
            // that is not the hub (a multiplexer), the remote's own physical device, gets the name.
            deviceIdsByRemote
                    .entries()
                    .stream()
                    .filter(mapping -> matchesValue(localId, mapping))
                    .map(Map.Entry::getKey)
                    .map(persistenceHandler::findHostForRemote)
                    .filter(PhysicalDeviceTypes.excluding(PhysicalDeviceType.Multiplexer))
                    .findFirst()
                    .ifPresent(host -> saveRemoteName(name, (PhysicalDevice) host));
        }

        /**
         * Needs logicalDevices loaded first; devices without a stored linked-host id get no key.
         */
        private void reloadAll() {
            for (HostedDevice logicalDevice : logicalDevices.values()) {
                persistenceHandler
                        .findLinkedHost(logicalDevice)
                        .map(RemoteId::of)
                        .ifPresent(remoteId -> restoreMapping(logicalDevice, remoteId));
            }
        }

        private Optional<HostedDevice> findLogicalFor(PhysicalDevice host, Device device) {
            // Throws IllegalStateException for a non-hub host. A key known to localIds whose
            // logical device is gone only logs a warning and returns empty.
            Preconditions.checkState(host.type() == PhysicalDeviceType.Multiplexer);
            final HubRemoteKey key = keyFor(host, device);
            final String localId = this.localIds.get(key);

            if (localId == null) {
                return Optional.empty();
            }

            final HostedDevice logicalDevice = logicalDevices.get(localId);

            if (logicalDevice == null) {
                Logger2
                        .withTag("conn_manager")
                        .warn("[%s] No logical device for multiplexed remote ID '%s'",
                                host.deviceAddress(),
                                device.getLogicalId());

                return Optional.empty();
            }

            return Optional.of(logicalDevice);
        }

        private Optional<HubRemoteKey> findKeyFor(final HostedDevice device) {
            // Picks the key whose hub identifier equals the device's current host, e.g. keys
            // hubA/r1 and hubB/r1 with host hubB give hubB/r1; keys from an earlier host no longer
            // match.
            return keysByLocalId.get(device.getLogicalId())
                    .stream()
                    .filter(key -> matchesMultiplexerId(device, key))
                    .findFirst();
        }

        private Optional<RemoteId> findRemoteId(HostedDevice logicalDevice) {
            return findKeyFor(logicalDevice)
                    .map(HubRemoteKey::getRemoteId);
        }

        /**
         * Empty both when there is no key and when no type was recorded for it, since mapping a
         * null through Optional.map yields empty.
         */
        private Optional<PhysicalDeviceType> findRemoteType(HostedDevice logicalDevice) {
            return findKeyFor(logicalDevice)
                    .map(this.typeByKey::get);
        }

        private boolean matchesValue(String localId, Map.Entry<DeviceIdentifier, String> mapping) {
            return mapping.getValue().equals(localId);
        }

        /**
         * Picks the key by the device's current host, so it must get the device as it was before
         * its host changed, as deleteOldHost does.
         */
        private void clearMappingsFor(HostedDevice logicalDevice) {
            String logicalId = logicalDevice.getLogicalId();
            this.findKeyFor(logicalDevice)
                    .ifPresent(key -> forgetMapping(logicalId, logicalDevice, key));
        }

        /**
         * Matches by address against any recorded remote address through a linear containsValue; a
         * null address is never a match.
         */
        public boolean isMappedHost(PhysicalDevice physicalDevice) {
            String address = physicalDevice.deviceAddress();

            if (address == null) {
                return false;
            }

            return addresses.containsValue(address);
        }

        private boolean isNotMultiplexed(PhysicalDevice physical) {
            return physical.type() != PhysicalDeviceType.Multiplexer;
        }

        private boolean matchesMultiplexerId(final HostedDevice device, final HubRemoteKey key) {
            return Objects.equals(key.getMultiplexerId(), device.getPhysicalDevice().identifier());
        }

        /**
         * Throws IllegalStateException unless the device's host is a hub; true only when a
         * matching key is both in the reverse index and in localIds.
         */
        private boolean hasMappingFor(final HostedDevice logicalDevice) {
            Preconditions.checkState(PhysicalDeviceTypes.hasType(logicalDevice.getPhysicalDevice(),
                    PhysicalDeviceType.Multiplexer));

            return this.findKeyFor(logicalDevice)
                    .filter(this.localIds::containsKey)
                    .isPresent();
        }

        private void forgetMapping(final String logicalId,
                                   final HostedDevice logicalDevice,
                                   final HubRemoteKey multiplexedRemoteId) {

            this.keysByLocalId.remove(logicalId, multiplexedRemoteId);
            this.addresses.remove(multiplexedRemoteId);
            this.typeByKey.remove(multiplexedRemoteId);

            // The two-argument remove drops the pair only if the key still maps to this logical
            // id, so another device's mapping under the same key survives and only a warning is
            // logged.
            if (this.localIds.remove(multiplexedRemoteId, logicalId)) {
                Logger2
                        .withTag("conn_manager")
                        .info("[%s] Removed multiplexed remote mapping(s) for local ID '%s'",
                                logicalDevice.getPhysicalDevice().deviceAddress(),
                                logicalId);
            } else {
                Logger2
                        .withTag("conn_manager")
                        .warn("[%s] No multiplexed remote mapping for multiplexed local ID '%s'",
                                logicalDevice.getPhysicalDevice().deviceAddress(),
                                logicalId);
            }
        }
    }

    /**
     * One sink registered with both managers in onClose; it resolves each event to a logical
     * device, updates hub-hosted devices' enabled flags from signals and fans events out by device
     * category.
     */
    private final class EventForwarder implements EventSink {
        private final BleEventVisitor visitor;
        /**
         * Plain HashMap changed through compute calls; each value list is copy-on-write so a send
         * loop tolerates concurrent sink changes.
         */
        private final Map<DeviceCategory, Collection<EventSink>> listenersByDevice;

        private EventForwarder() {
            this.listenersByDevice = new HashMap<>();
            this.visitor = new LoggingEventVisitor(new ConnectionEventListener());
        }

        @Override
        public void send(final TimedEvent event) {
            final Optional<PhysicalDevice> origin = findOrigin(event.getOrigin());

            if (!origin.isPresent()) {
                return;
            }

            final PhysicalDevice physical = origin.get();
            final Optional<HostedDevice> found = findByOrigin(event.getOrigin());

            if (!found.isPresent()) {
                return;
            }

            HostedDevice logicalDevice = found.get();

            if (physical.type() == PhysicalDeviceType.Multiplexer) {
                final RedirectingEventHandler handler = new RedirectingEventHandler(physical, logicalDevice);
                event.apply(handler);

                logicalDevice = handler.getLogicalDevice();
            }

            // Example: a device on hub A reported by hub B with HighSignal is moved to B and
            // passes; the same report with NoSignal moves nothing, so the hosts differ and it is
            // dropped.
            if (!Objects.equals(physical.identifier(), logicalDevice.getPhysicalDevice().identifier())) {
                return;
            }

            event.apply(this.visitor);

            if (event instanceof SignalEvent) {
                final SignalEvent signalEvent = (SignalEvent) event;

                // Only unforced hub signals change the flag, and only when it actually flips, so
                // repeated identical signals do not notify listeners again.
                if (physical.type() == PhysicalDeviceType.Multiplexer && !signalEvent.isForced()) {
                    if (signalEvent.getSignal() != SignalStrength.NoSignal) {
                        if (isStateChangedFor(logicalDevice.getLogicalId(), true)) {
                            notifyEnabledState(logicalDevice);
                        }
                    } else if (isStateChangedFor(logicalDevice.getLogicalId(), false)) {
                        notifyDisabledState(logicalDevice);
                    }
                }
            }

            final Collection<EventSink> consumers = this.
                    listenersByDevice.
                    get(logicalDevice.getCategory());

            if (consumers == null) {
                return;
            }

            for (EventSink consumer : consumers) {
                consumer.send(event);
            }
        }

        private long currentTime() {
            return System.currentTimeMillis();
        }

        /**
         * Builds a signal event whose origin is a log entry made from the device and the current
         * time, then skips all origin checks and flag updates.
         */
        private void dispatchEvent(final HostedDevice device, final SignalStrength signal, final boolean isForced) {
            final DataEntry.LogEntry origin = DataEntry.LogEntry.fromRecord(1, device);
            final SignalEvent event = new SignalEvent(origin, this.currentTime(), signal, isForced);
            event.apply(this.visitor);

            final Collection<EventSink> consumers = this.
                    listenersByDevice.
                    get(device.getCategory());

            if (consumers == null) {
                return;
            }

            for (EventSink consumer : consumers) {
                consumer.send(event);
            }
        }

        @Override
        public void sendAll(TimedEvent... events) {
            Preconditions.checkArgument(events.length > 0, "No events is received");
            final TimedEvent first = events[0];
            final Optional<HostedDevice> found = findByOrigin(first.getOrigin());

            if (!found.isPresent()) {
                return;
            }

            final HostedDevice device = found.get();

            for (final TimedEvent event : events) {
                event.apply(this.visitor);

                if (event instanceof SignalEvent) {
                    final SignalEvent signalEvent = (SignalEvent) event;

                    // continue skips only this event's flag handling; visiting already happened
                    // and later events are still processed.
                    if (device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer ||
                            signalEvent.isForced()
                            ) {

                        continue;
                    }

                    if (signalEvent.getSignal() != SignalStrength.NoSignal) {
                        if (isStateChangedFor(device.getLogicalId(), true)) {
                            notifyEnabledState(device);
                        }
                    } else if (isStateChangedFor(device.getLogicalId(), false)) {
                        notifyDisabledState(device);
                    }
                }
            }

            final Collection<EventSink> consumers = this.
                    listenersByDevice.
                    get(device.getCategory());

            if (consumers == null) {
                return;
            }

            for (EventSink consumer : consumers) {
                consumer.sendAll(events);
            }
        }
    }

    /**
     * Immutable wrapper for a hub's remote id string; a null id throws NullPointerException, and
     * equality and hashing use only the id.
     */
    @SuppressWarnings("all")
    static final class RemoteId {
        private final String id;

        private RemoteId(final String id) {
            if (id == null) {
                throw new NullPointerException("id is marked non-null but is null");
            }
            this.id = id;
        }

        public static RemoteId of(final String id) {
            return new RemoteId(id);
        }

        public String getId() {
            return this.id;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof RemoteId)) return false;
            final RemoteId other = (RemoteId) o;
            final Object thisId = this.getId();
            final Object otherId = other.getId();
            if (thisId == null ? otherId != null : !thisId.equals(otherId)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Gives 59 plus the id's hash, e.g. 66 for an id hashing to 7.
            final int PRIME = 59;
            int result = 1;
            final Object id = this.getId();
            result = result * PRIME + (id == null ? 43 : id.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "rem[%s]", id);
        }
    }

    /**
     * Immutable pair of hub identifier and remote id; both must be non-null, and equal pairs find
     * the same entries in the mapper's maps.
     */
    @SuppressWarnings("all")
    static final class HubRemoteKey {
        private final DeviceIdentifier multiplexerId;
        private final RemoteId remoteId;

        private HubRemoteKey(final DeviceIdentifier multiplexerId, final RemoteId remoteId) {
            if (multiplexerId == null) {
                throw new NullPointerException("multiplexerId is marked non-null but is null");
            }
            if (remoteId == null) {
                throw new NullPointerException("remoteId is marked non-null but is null");
            }
            this.multiplexerId = multiplexerId;
            this.remoteId = remoteId;
        }

        public static HubRemoteKey of(final DeviceIdentifier multiplexerId, final RemoteId remoteId) {
            return new HubRemoteKey(multiplexerId, remoteId);
        }

        public DeviceIdentifier getMultiplexerId() {
            return this.multiplexerId;
        }

        public RemoteId getRemoteId() {
            return this.remoteId;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof HubRemoteKey)) return false;
            final HubRemoteKey other = (HubRemoteKey) o;
            final Object thisMultiplexerId = this.getMultiplexerId();
            final Object otherMultiplexerId = other.getMultiplexerId();
            if (thisMultiplexerId == null ? otherMultiplexerId != null : !thisMultiplexerId.equals(otherMultiplexerId))
                return false;
            final Object thisRemoteId = this.getRemoteId();
            final Object otherRemoteId = other.getRemoteId();
            if (thisRemoteId == null ? otherRemoteId != null : !thisRemoteId.equals(otherRemoteId))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Folds both fields with multiplier 59: hashes 1 and 2 give (59 + 1) * 59 + 2 = 3542.
            final int PRIME = 59;
            int result = 1;
            final Object multiplexerId = this.getMultiplexerId();
            result = result * PRIME + (multiplexerId == null ? 43 : multiplexerId.hashCode());
            final Object remoteId = this.getRemoteId();
            result = result * PRIME + (remoteId == null ? 43 : remoteId.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Renders like "rem[r1]@hub[5]" for remote id r1 on a hub whose identifier value is 5.
            return String.format(Locale.ROOT, "%s@hub[%d]", remoteId, multiplexerId.getValue());
        }
    }

    /**
     * Visits one event for send and may swap its logical device for the moved one; only signal
     * events are handled.
     */
    final class RedirectingEventHandler extends BleEventAdapter {
        private final PhysicalDevice physicalDevice;
        private HostedDevice logicalDevice;

        private RedirectingEventHandler(final PhysicalDevice physicalDevice,
                                        final HostedDevice logicalDevice) {

            this.physicalDevice = physicalDevice;
            this.logicalDevice = logicalDevice;
        }

        @Override
        public void visitSignal(final SignalEvent event) {
            final SignalStrength signal = event.getSignal();

            // A NoSignal report never moves a device to the reporting hub.
            if (signal == SignalStrength.NoSignal) {
                return;
            }

            final PhysicalDevice currentHost = this.logicalDevice.getPhysicalDevice();

            if (Objects.equals(currentHost.identifier(),
                    this.physicalDevice.identifier())) {

                return;
            }

            // updateLogicalHost does nothing and returns empty unless the reporting device is a
            // hub, so the held device only changes on a real move.
            updateLogicalHost(logicalDevice.getLogicalId(), physicalDevice)
                    .ifPresent(this::assignLogical);
        }

        private void assignLogical(final HostedDevice logicalDevice) {
            this.logicalDevice = logicalDevice;
        }

        public HostedDevice getLogicalDevice() {
            return logicalDevice;
        }
    }

    /**
     * When the network manager reports a device, the stored record for it, if any, is added with
     * the onRemoved notification; the enabled flag is not set.
     */
    final class NetworkDeviceListener implements app.connection.EventSink.EventSinkTarget {
        private NetworkDeviceListener() {
        }

        @Override
        public void handle(PhysicalDevice entry) {
            Logger2
                    .withTag("conn_manager")
                    .info("[%s] Network device %s is added",
                            entry.deviceAddress(),
                            entry.identifier());

            persistenceHandler
                    .findRecord(entry)
                    .ifPresent(device -> addHostedDevice(device));
        }
    }

    private final class LogicalDeviceResolver implements DataEntry.EntryVisitor {
        private HostedDevice resolvedDevice;

        /**
         * A direct host resolves by logical id; under a hub, a switch remote resolves through the
         * mapper's localIds, a virtual device resolves to nothing and a hosted device resolves by
         * its logical id.
         */
        @Override
        public void visitLog(DataEntry.LogEntry entry) {
            final Device logicalDevice = entry.getLog();
            final PhysicalDevice physical = entry.getPhys();

            if (physical.type() != PhysicalDeviceType.Multiplexer) {
                resolvedDevice = logicalDevices.get(logicalDevice.getLogicalId());
            } else {
                logicalDevice.accept(new DefaultDeviceVisitor() {
                    @Override
                    public void visitSwitch(SwitchDevice remoteDevice) {
                        Optional<HostedDevice> found = multiplexedMapper.findLogicalFor(physical, remoteDevice);
                        resolvedDevice = found.orElse(null);
                    }

                    @Override
                    public void visitVirtual(VirtualDevice virtualDevice) {
                    }

                    @Override
                    public void visitHostedDevice(HostedDevice hostedDevice) {
                        resolvedDevice = logicalDevices.get(hostedDevice.getLogicalId());
                    }
                });
            }
        }

        @Override
        public void visitPhys(DataEntry.PhysEntry entry) {
            PhysicalDevice physical = entry.getPhys();
            // Uses the unique-match lookup, so a physical entry carrying several logical devices
            // resolves to none.
            resolvedDevice = findByHost(physical);
        }

        public Optional<HostedDevice> resolve(DataEntry entry) {
            entry.accept(this);

            Optional<HostedDevice> result = Optional.ofNullable(resolvedDevice);
            // Reset so a later entry that sets nothing cannot return this result.
            resolvedDevice = null;
            return result;
        }
    }

    /**
     * Receives the physical manager's entry callbacks and keeps the logical devices' host
     * references, enabled flags and signal events in step with them.
     */
    final class PhysicalDeviceListener implements ListenerRegistry.EntryObserver {
        private PhysicalDeviceListener() {
        }

        /**
         * Replaces the map entry; devices on direct hosts are enabled at once with an unforced
         * HighSignal, while hub devices wait for signal events handled by EventForwarder.
         */
        private void registerHostedInstance(final HostedDevice device) {
            logicalDevices.put(device.getLogicalId(), device);

            if (device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                notifyEnabledState(device);
                setDeviceSignal(device, SignalStrength.HighSignal, false);
            }
        }

        @Override
        public void onEntryAdded(final PhysicalDevice entry) {
            Logger2
                    .withTag("conn_manager")
                    .info("[%s] Address is added for device: %s",
                            entry.deviceAddress(),
                            entry.identifier());

            final Collection<HostedDevice> updatedDevices =
                    getLogicalDevicesForHost(entry)
                            .stream()
                            .map(device -> device.withPhysicalDevice(entry))
                            .collect(Collectors.toList());

            for (final HostedDevice device : updatedDevices) {
                logicalDevices.put(device.getLogicalId(), device);
            }
        }

        @Override
        public void onEntryRemoved(final PhysicalDevice entry) {
            Logger2
                    .withTag("conn_manager")
                    .info("[%s] Physical device %s is disconnected",
                            entry.deviceAddress(),
                            entry.identifier());

            final Collection<HostedDevice> hostedDevices = getLogicalDevicesForHost(entry);

            for (final HostedDevice device : hostedDevices) {
                if (entry.type() == PhysicalDeviceType.Multiplexer) {
                    final boolean changed = isStateChangedFor(device.getLogicalId(), false);

                    if (changed) {
                        notifyDisabledState(device);
                    }

                    setDeviceSignal(device, SignalStrength.NoSignal, true);
                } else {
                    notifyDisabledState(device);
                    setDeviceSignal(device, SignalStrength.NoSignal, false);
                }
            }
        }

        @Override
        public void onEntryUpdated(final PhysicalDevice entry) {
            Logger2
                    .withTag("conn_manager")
                    .info("[%s] Physical device %s is added",
                            entry.deviceAddress(),
                            entry.identifier());

            BluetoothSession session = physicalManager
                    .lookup(entry)
                    .orElseThrow(this::sessionMissingError);

            persistenceHandler
                    .findSession(entry, session)
                    .ifPresent(device -> addHostedDevice(device));
        }

        @Override
        public void onEntryExpired(final PhysicalDevice entry) {
            Logger2
                    .withTag("conn_manager")
                    .info("[%s] Physical device %s is removed",
                            entry.deviceAddress(),
                            entry.identifier());

            for (final HostedDevice device : getLogicalDevicesForHost(entry)) {
                removeHostedDevice(device);
            }

            persistenceHandler.deleteSavedDevice(entry);
        }

        @Override
        public void onEntryChanged(final PhysicalDevice entry) {
            Logger2
                    .withTag("conn_manager")
                    .info("[%s] Physical device %s is connected",
                            entry.deviceAddress(),
                            entry.identifier());

            final Stream<HostedDevice> devices =
                    getLogicalDevicesForHost(entry).stream()
                            .map(device -> device.withPhysicalDevice(entry));

            // hasMappingFor's hub precondition holds because each device was just rebound to this
            // hub entry; devices without a recorded mapping are skipped.
            if (entry.type() == PhysicalDeviceType.Multiplexer) {
                devices.filter(multiplexedMapper::hasMappingFor)
                        .forEach(this::registerHostedInstance);
            } else {
                devices.forEach(this::registerHostedInstance);
            }

            if (entry.deviceAddress() != null) {
                final BluetoothSession session = physicalManager.lookup(entry)
                        .orElseThrow(this::sessionNotFoundError);

                persistenceHandler.attachSession(entry, session);
            }
        }

        @Override
        public void onEntryEvent(final PhysicalDevice entry, final ConnectionFailure failure) {
            Logger2
                    .withTag("conn_manager")
                    .error("[%s] Physical device %s has failed: %s",
                            entry.deviceAddress(),
                            entry.identifier(),
                            failure);

            final Stream<HostedDevice> devices = getLogicalDevicesForHost(entry)
                    .stream()
                    .map(device -> device.withPhysicalDevice(entry));
            final Collection<HostedDevice> updatedDevices = devices.collect(Collectors.toList());

            for (final HostedDevice device : updatedDevices) {
                logicalDevices.put(device.getLogicalId(), device);

                for (final RegistryListener listener : listeners) {
                    listener.onEvent(device, failure);
                }
            }
        }

        private IllegalStateException sessionNotFoundError() {
            return new IllegalStateException("Session does not exist");
        }

        private IllegalStateException sessionMissingError() {
            return new IllegalStateException("Session does not exist");
        }
    }

    /**
     * Each method checks the device category, returns an unopened session when a direct host has
     * no address or is not pinned, and otherwise builds a command object from suppliers that do
     * the lookups when called, so they see the session and mapping current at that time.
     */
    private final class ServiceFactory implements DeviceComponentFactory {

        /**
         * These lookups cast the session to the type the command needs; an absent session gives
         * null, and a session of another type throws ClassCastException when a supplier runs.
         */
        private BatteryReader createBatterySource(PhysicalDevice physicalDevice) {
            return (BatteryReader) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private ControllerApi lookupBatteryController(PhysicalDevice physicalDevice) {
            return (ControllerApi) physicalManager.lookup(physicalDevice).orElse(null);
        }

        /**
         * Null when the mapper has no key for the device under its current host.
         */
        private String lookupBatteryRemoteId(HostedDevice logicalDevice) {
            return multiplexedMapper.findRemoteId(logicalDevice)
                    .map(RemoteId::getId)
                    .orElse(null);
        }

        private ControllerApi lookupLiBmsController(PhysicalDevice physicalDevice) {
            return (ControllerApi) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private String lookupLiBmsRemoteId(HostedDevice logicalDevice) {
            return multiplexedMapper.findRemoteId(logicalDevice)
                    .map(RemoteId::getId)
                    .orElse(null);
        }

        private bms.ble.BatteryDevice createZalrevelPir(PhysicalDevice physicalDevice) {
            return (bms.ble.BatteryDevice) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private ControllerApi lookupBinderController(PhysicalDevice physicalDevice) {
            return (ControllerApi) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private BoostSessionCallbacks createBoostSource(PhysicalDevice physicalDevice) {
            return (BoostSessionCallbacks) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private ControllerApi lookupBoostController(PhysicalDevice physicalDevice) {
            return (ControllerApi) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private String lookupBoostRemoteId(HostedDevice logicalDevice) {
            return multiplexedMapper.findRemoteId(logicalDevice)
                    .map(RemoteId::getId)
                    .orElse(null);
        }

        private app.peldevik.BatteryDevice createBatteryInfo(PhysicalDevice physicalDevice) {
            return (app.peldevik.BatteryDevice) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private ControllerApi lookupPeldevikController(PhysicalDevice physicalDevice) {
            return (ControllerApi) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private String lookupPeldevikRemoteId(HostedDevice logicalDevice) {
            return multiplexedMapper.findRemoteId(logicalDevice)
                    .map(RemoteId::getId)
                    .orElse(null);
        }

        private ZalrevelSession createZalrevelSource(PhysicalDevice physicalDevice) {
            return (ZalrevelSession) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private VoltmeterListener createVoltmeterSource(PhysicalDevice physicalDevice) {
            return (VoltmeterListener) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private ControllerApi lookupVoltmeterController(PhysicalDevice physicalDevice) {
            return (ControllerApi) physicalManager.lookup(physicalDevice).orElse(null);
        }

        private String lookupVoltmeterRemoteId(HostedDevice logicalDevice) {
            return multiplexedMapper.findRemoteId(logicalDevice)
                    .map(RemoteId::getId)
                    .orElse(null);
        }

        /**
         * The unopened check covers only ValbeVex hosts, so the multiplexer path never returns
         * UnopenedSession. Any other host type throws.
         */
        @Override
        public BatteryDevice createSignalMonitor(HostedDevice device) {
            Preconditions.checkState(device.getCategory() == DeviceCategory.Battery);
            Preconditions.checkNotNull(device.getPhysicalDevice());
            final PhysicalDevice host = device.getPhysicalDevice();

            // The pin check runs only when an address exists, because the || short-circuits.
            if (host.type() == PhysicalDeviceType.ValbeVex &&
                    (host.deviceAddress() == null ||
                            !physicalManager.isPinned(host))) {

                return new UnopenedSession();
            }

            switch (host.type()) {
                case ValbeVex:
                    return new BatteryFieldsReader(
                            () -> createBatterySource(host));
                case Multiplexer:
                    return new SessionCommands(
                            () -> lookupBatteryController(host),
                            () -> lookupBatteryRemoteId(device));
                default:
                    throw new IllegalStateException("Unexpected value: " + host.type());
            }
        }

        @Override
        public ZalrevelConnection createPairingTracker(HostedDevice device) {
            Preconditions.checkState(device.getCategory() == DeviceCategory.ZalrevelPir);
            Preconditions.checkNotNull(device.getPhysicalDevice());
            final PhysicalDevice host = device.getPhysicalDevice();

            if (host.type() == PhysicalDeviceType.ZalrevelPir &&
                    host.deviceAddress() == null) {

                return new UnopenedSession();
            }

            return new ZalrevelSessionCommands(
                    () -> createZalrevelSource(host));
        }

        @Override
        public BatteryCommands createConnectionTracker(HostedDevice device) {
            Preconditions.checkState(device.getCategory() == DeviceCategory.PeldevikController);
            Preconditions.checkNotNull(device.getPhysicalDevice());
            final PhysicalDevice host = device.getPhysicalDevice();

            if ((host.type() == PhysicalDeviceType.Peldevik ||
                    host.type() == PhysicalDeviceType.BlackPeldevik) &&
                    (host.deviceAddress() == null ||
                            !physicalManager.isPinned(host))) {

                return new UnopenedSession();
            }

            switch (host.type()) {
                case Peldevik:
                case BlackPeldevik:
                    return new LazySession(
                            () -> createBatteryInfo(host));
                case Multiplexer:
                    return new MultiplexedDeviceRequest(
                            () -> lookupPeldevikController(host),
                            () -> lookupPeldevikRemoteId(device));
                default:
                    throw new IllegalStateException("Unexpected value: " + host.type());
            }
        }

        @Override
        public SwitcherController createGattHandler(final Device device) {
            Preconditions.checkState(device.getCategory() == DeviceCategory.Switcher);

            final class SwitcherServiceResolver extends DefaultDeviceVisitor {
                public SwitcherController result;

                @Override
                public void visitHub(app.devices5.SwitcherController hostedSwitcher) {
                    final PhysicalDevice host = hostedSwitcher.getPhysicalDevice();

                    if (host.type() == PhysicalDeviceType.SmartSwitcher &&
                            (host.deviceAddress() == null ||
                                    !physicalManager.isPinned(host))) {

                        this.result = new UnopenedSession();
                        return;
                    }

                    switch (host.type()) {
                        case Multiplexer:
                            this.result = new DualChannelRequest(
                                    () -> findController(host),
                                    () -> findLocalIdFor(hostedSwitcher));
                            break;
                        case SmartSwitcher:
                            this.result = new TimedPairRequest(
                                    () -> findSmartSwitcher(host));
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: " + host.type());
                    }
                }

                @Override
                public void visitController(Switcher switcher) {
                    final Optional<HostedDevice> controller =
                            persistenceHandler.findSwitcherRecord(switcher)
                                    .map(logicalDevices::get);

                    final HostedDevice controllerDevice = controller.orElseThrow(() -> noControllerError(switcher));
                    final PhysicalDevice host = controllerDevice.getPhysicalDevice();

                    if (host.type() == PhysicalDeviceType.SmartSwitcher &&
                            (host.deviceAddress() == null ||
                                    !physicalManager.isPinned(host))) {

                        this.result = new UnopenedSession();
                        return;
                    }

                    switch (host.type()) {
                        case Multiplexer:
                            this.result = new ChannelRequest(
                                    () -> lookupController(host),
                                    () -> lookupLocalId(controllerDevice),
                                    switcher.getSwitcherIndex());
                            break;
                        case SmartSwitcher:
                            this.result = new TimedRequest(
                                    () -> lookupSmartSwitcher(host),
                                    switcher.getSwitcherIndex());
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: " + host.type());
                    }
                }

                private String findLocalIdFor(final app.devices5.SwitcherController hostedSwitcher) {
                    return multiplexedMapper
                            .findRemoteId(hostedSwitcher)
                            .map(RemoteId::getId)
                            .orElse(null);
                }

                private IllegalStateException noControllerError(final Switcher switcher) {
                    return new IllegalStateException("No controller for switcher " + switcher.getLogicalId());
                }

                private String lookupLocalId(final HostedDevice controllerDevice) {
                    return multiplexedMapper.findRemoteId(controllerDevice)
                            .map(RemoteId::getId)
                            .orElse(null);
                }

                private ControllerApi findController(final PhysicalDevice hostDevice) {
                    return (ControllerApi) physicalManager
                            .lookup(hostDevice)
                            .orElse(null);
                }

                private SmartSwitcher findSmartSwitcher(PhysicalDevice physicalDevice) {
                    return (SmartSwitcher) physicalManager
                            .lookup(physicalDevice)
                            .orElse(null);
                }

                private SmartSwitcher lookupSmartSwitcher(PhysicalDevice physicalDevice) {
                    return (SmartSwitcher) physicalManager
                            .lookup(physicalDevice)
                            .orElse(null);
                }

                private ControllerApi lookupController(PhysicalDevice hostDevice) {
                    return (ControllerApi) physicalManager
                            .lookup(hostDevice)
                            .orElse(null);
                }
            }

            final SwitcherServiceResolver resolver = new SwitcherServiceResolver();
            device.accept(resolver);
            return resolver.result;
        }

        @Override
        public ContentBinder createPacketParser(PhysicalDevice physicalDevice) {
            Preconditions.checkState(physicalDevice.type() == PhysicalDeviceType.Multiplexer);
            return new ClientRequest(() -> lookupBinderController(physicalDevice));
        }

        @Override
        public bms.ble.BatteryController createBondMonitor(HostedDevice device) {
            Preconditions.checkState(device.getCategory() == DeviceCategory.Battery);
            Preconditions.checkNotNull(device.getPhysicalDevice());
            final PhysicalDevice host = device.getPhysicalDevice();

            if (host.type() == PhysicalDeviceType.SmartLiBms &&
                    (host.deviceAddress() == null ||
                            !physicalManager.isPinned(host))) {

                return new UnopenedSession();
            }

            switch (host.type()) {
                case SmartLiBms:
                    return new StatusProvider(
                            () -> createZalrevelPir(host));
                case Multiplexer:
                    return new SessionCommands(
                            () -> lookupLiBmsController(host),
                            () -> lookupLiBmsRemoteId(device));
                default:
                    throw new IllegalStateException("Unexpected value: " + host.type());
            }
        }

        @Override
        public BatteryController createLinkQualityMonitor(final HostedDevice device) {
            Preconditions.checkState(device.getCategory() == DeviceCategory.PeldevikController);
            Preconditions.checkNotNull(device.getPhysicalDevice());
            final PhysicalDevice physicalDevice = device.getPhysicalDevice();

            if (physicalDevice.type() == PhysicalDeviceType.PeldevikBoost &&
                    (physicalDevice.deviceAddress() == null ||
                            !physicalManager.isPinned(physicalDevice))) {

                return new UnopenedSession();
            }

            switch (physicalDevice.type()) {
                case Multiplexer:
                    return new FinalSessionCommands(
                            () -> lookupBoostController(physicalDevice),
                            () -> lookupBoostRemoteId(device));
                case PeldevikBoost:
                    return new DeviceInfoReader(
                            () -> createBoostSource(physicalDevice));
                default:
                    throw new IllegalStateException("Unexpected value: " + physicalDevice.type());
            }
        }

        @Override
        public RetryPolicy createRetryPolicy(final HostedDevice device) {
            Preconditions.checkState(device.getCategory() == DeviceCategory.Voltmeter);
            Preconditions.checkNotNull(device.getPhysicalDevice());
            final PhysicalDevice host = device.getPhysicalDevice();

            if (host.type() == PhysicalDeviceType.Voltmeter &&
                    (host.deviceAddress() == null ||
                            !physicalManager.isPinned(host))) {

                return new UnopenedSession();
            }

            switch (host.type()) {
                case Voltmeter:
                    return new SessionBase(
                            () -> createVoltmeterSource(host));
                case Multiplexer:
                    return new SessionCommands(
                            () -> lookupVoltmeterController(host),
                            () -> lookupVoltmeterRemoteId(device));
                default:
                    throw new IllegalStateException("Unexpected value: " + host.type());
            }
        }
    }
}
