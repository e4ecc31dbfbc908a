/*
 * Tracks physical devices and the Bluetooth sessions opened for them, and relays session lifecycle
 * and events to registered observers and sinks. Devices are kept by identifier in devices. Each
 * session is keyed by its own address in sessionsByDeviceId and linked to its device address
 * through the bidirectional sessionIds map, so callbacks that carry only a session reach their
 * device through findDeviceForSession. addDevice, handleDevice and createSession build a
 * type-specific session from the factory and, when it is active, bind sessionListener (or
 * multiplexerListeners for multiplexers); that listener turns connect, disconnect and failure into
 * changes to pendingIds and disconnectedIds and into EntryObserver callbacks. dropDevice and
 * removeSession undo this bookkeeping and stop the session.
 */
package app.connection;

import app.ble.multiplexer.ControllerApi;
import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.DeviceFeatureFactory;
import app.bluetooth.SessionCallbacks;
import app.boost.BoostSessionCallbacks;
import app.bluetooth.switcher.SmartSwitcher;
import app.hub.HubRemoteId;
import app.hub.MultiplexedDevice;
import app.zalrevel.ZalrevelSession;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import app.voltmeter2.VoltmeterListener;
import com.gallarex.btbattery.bluetooth.impl.DeviceConnectionCallbacks;
import device.Device;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.PhysicalDeviceTypes;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import valbevex.BatteryReader;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import com.google.common.base.Strings;
import timber.log.Timber;

public final class DeviceManager implements ListenerRegistry {

    /**
     * Collaborator for device records: load, copy, save, connection flag, hub metadata and
     * multiplexer children.
     */
    private final DeviceStore store;
    /**
     * Builds the type-specific session in createSession; each device type has its own factory
     * method.
     */
    private final DeviceFeatureFactory sessionFactory;
    /**
     * EntryObserver instances; a CopyOnWriteArrayList, so each notification loop iterates a
     * snapshot and an observer may add or remove itself during a callback.
     */
    private final Collection listeners;
    /**
     * EventSink instances that receive every TimedEvent forwarded by sessionListener.send and
     * sendAll.
     */
    private final Collection handlers;
    /**
     * Keys are session addresses, as put in createSession; values are the sessions themselves.
     */
    private final Map sessionsByDeviceId;
    /**
     * Session addresses whose session has a listener bound; getEntries reports only these
     * sessions.
     */
    private final Set activeSessionIds;
    /**
     * Identifiers of devices created through expire that have not yet connected; connect, failure,
     * dropDevice and detach clear them.
     */
    private final Set pendingIds;
    /**
     * Identifiers added when a session reports connected, or when an address-less device is handed
     * to bluetoothManager; removed on disconnect, dropDevice and detach.
     */
    private final Set disconnectedIds;
    // Session address -> device address; the inverse view finds the session of a device.
    private final BiMap sessionIds;
    /**
     * Identifier to the current device record; findDeviceForSession scans its values by address.
     */
    private final Map devices;
    /**
     * The single listener bound to every multiplexer session; it forwards the common callbacks to
     * sessionListener and feature changes to the DispatchHandlers added through addSink.
     */
    private final MultiplexerListener multiplexerListeners;
    private final DeviceConnectionCallbacks bluetoothManager;
    /**
     * When bluetoothManager reports changed services, the device is reloaded from the store,
     * recorded, announced through onEntryAdded, and given an active session with auto-reconnect.
     */
    private final DeviceConnectionCallbacks.ServiceListener deviceListener = new DeviceConnectionCallbacks.ServiceListener() {
        @Override
        public void onServicesChanged(PhysicalDevice device) {
            PhysicalDevice result = store.load(device);
            devices.put(device.identifier(), result);
            Iterator iterator = listeners.iterator();
            ListenerRegistry.EntryObserver entryObserver;
            while (iterator.hasNext()) {
                entryObserver = (ListenerRegistry.EntryObserver) iterator.next();
                entryObserver.onEntryAdded(result);
            }
            createSession(result, true, true);
        }
    };
    /**
     * Bound to every non-multiplexer session, and reached from multiplexer sessions through
     * MultiplexerListener.
     */
    private final SessionCallbacks sessionListener;

    public DeviceManager(DeviceFeatureFactory sessionFactory, DeviceStore store, DeviceConnectionCallbacks bluetoothManager) {
        // Each callback first maps the session back to its device; findDeviceForSession throws
        // IllegalStateException if the session or its device is no longer tracked.
        this.sessionListener = new SessionCallbacks() {

            @Override
            public void onFailure(BluetoothSession session, ConnectionFailure error) {
                PhysicalDevice device = findDeviceForSession(session);
                Timber.tag("phys_manager").i("[%s] [%s] session %s is failed to connect: %s", new Object[]{
                        device.deviceAddress(), device.type(), session.getAddress(), error
                });
                // A failure only clears pending state and notifies observers; the session stays
                // registered and disconnectedIds is untouched.
                onConnectFailed(device, error);
            }

            @Override
            public void sendAll(TimedEvent[] events) {
                Iterator i = handlers.iterator();
                while (i.hasNext()) {
                    ((EventSink) i.next()).sendAll(events);
                }
            }

            @Override
            public void onConnected(BluetoothSession session) {
                PhysicalDevice device = findDeviceForSession(session);
                Timber.tag("phys_manager").i("[%s] [%s] session %s is connected", new Object[]{
                        device.deviceAddress(), device.type(), session.getAddress()
                });
                // The qualified call is needed because a plain onConnected here would resolve to
                // this anonymous callback and recurse.
                DeviceManager.this.onConnected(device);
            }

            @Override
            public void onDisconnected(BluetoothSession session) {
                PhysicalDevice device = findDeviceForSession(session);
                Timber.tag("phys_manager").i("[%s] [%s] session %s is disconnected", new Object[]{
                        device.deviceAddress(), device.type(), session.getAddress()
                });
                // Qualified for the same reason as in onConnected: the outer method updates
                // disconnectedIds and observers.
                DeviceManager.this.onDisconnected(device);
            }

            @Override
            public void send(TimedEvent event) {
                Iterator i = handlers.iterator();
                while (i.hasNext()) {
                    ((EventSink) i.next()).send(event);
                }
            }

        };
        this.sessionFactory = sessionFactory;
        this.store = store;
        listeners = new CopyOnWriteArrayList();
        handlers = new CopyOnWriteArrayList();
        sessionsByDeviceId = new HashMap();
        activeSessionIds = new HashSet();
        pendingIds = new HashSet();
        disconnectedIds = new HashSet();
        sessionIds = HashBiMap.create();
        devices = new HashMap();
        multiplexerListeners = new MultiplexerListener();
        this.bluetoothManager = bluetoothManager;
        // From this point, service changes reported by bluetoothManager create sessions through
        // deviceListener.
        bluetoothManager.addServiceListener(deviceListener);
    }

    /**
     * Writes a request to the controller using the multiplexed device's remote ID and type.
     */
    public static void applyDeviceValue(ControllerApi controller, MultiplexedDevice multiplexedDevice) {
        applyValue(controller, multiplexedDevice);
    }

    private static void applyValue(ControllerApi controller, MultiplexedDevice multiplexedDevice) {
        controller.writeRequest(multiplexedDevice.getRemoteId(), multiplexedDevice.getType());
    }

    /**
     * Static entry point to findDeviceForSession; it throws IllegalStateException for a session
     * with no device mapping.
     */
    public static PhysicalDevice lookupDeviceForSession(DeviceManager manager, BluetoothSession session) {
        return manager.findDeviceForSession(session);
    }

    @Override
    public void register(EventSink eventSink) {
        handlers.remove(eventSink);
    }

    @Override
    public Collection getEntries() {
        // Only sessions in activeSessionIds are kept; each is turned into a device by
        // SessionDeviceFunction and collected into a new list.
        return (Collection) sessionsByDeviceId.values().stream()
                .filter(session -> isActiveSession((BluetoothSession) session))
                .map(new SessionDeviceFunction(this)).collect(Collectors.toList());
    }

    @Override
    public void unregister(EventSink eventSink) {
        handlers.add(eventSink);
    }

    @Override
    public Collection getAll() {
        // Every registered session is mapped to its device, and only devices whose identifier is
        // in disconnectedIds are kept.
        return (Collection) sessionsByDeviceId.values().stream().map(new SessionDeviceFunction(this))
                .filter(device -> isDisconnected((PhysicalDevice) device))
                .collect(Collectors.toList());
    }

    @Override
    public void addObserver(ListenerRegistry.EntryObserver entryObserver) {
        listeners.add(entryObserver);
    }

    @Override
    public void touch(PhysicalDevice device) {
        Timber.tag("phys_manager").i("[%s] Attempt to reconnect device...", new Object[]{
                device.deviceAddress()
        });
        // A session must already be registered for the device address; otherwise
        // IllegalArgumentException is thrown.
        Optional optional = lookup(device);
        if (!optional.isPresent()) {
            throw new IllegalArgumentException("Session is not created for: " + device.deviceAddress());
        }
        // The session is marked active before setPinned, so that createSession, finding an
        // existing unstarted session already in activeSessionIds, rebinds sessionListener instead
        // of returning.
        boolean added = activeSessionIds.add(((BluetoothSession) optional.get()).getAddress());
        Timber.Tree channel = Timber.tag("phys_manager");
        if (added) {
            channel.i("[%s] Reconnecting session %s", new Object[]{
                    device.deviceAddress(), ((BluetoothSession) optional.get()).getAddress()
            });
        } else {
            channel.i("[%s] Reconnecting already active session %s", new Object[]{
                    device.deviceAddress(), ((BluetoothSession) optional.get()).getAddress()
            });
        }
        // setPinned passes autoConnect false, so when createSession rebinds the session it also
        // calls setAutoReconnect(false).
        setPinned(device, true);
    }

    @Override
    public void evict(PhysicalDevice device) {
        // Bookkeeping and the session go first; then observers get onEntryExpired, the device is
        // saved and bluetoothManager is told it disconnected.
        dropDevice(device.identifier(), device.deviceAddress());
        forgetDevice(device);
    }

    @Override
    public void addSink(DispatchHandler dispatchHandler) {
        MultiplexerListener.getListeners(multiplexerListeners).add(dispatchHandler);
    }

    @Override
    public void store(PhysicalDevice device) {
        // Same as evict, but without the onEntryExpired notification.
        dropDevice(device.identifier(), device.deviceAddress());
        store.save(device);
        bluetoothManager.onDeviceDisconnected(device);
    }

    @Override
    public PhysicalDevice resolve(PhysicalDevice device) {
        // Records a store copy of the device without creating a session or notifying observers.
        PhysicalDevice result = createDeviceRecord(device);
        devices.put(result.identifier(), result);
        return result;
    }

    @Override
    public void removeObserver(ListenerRegistry.EntryObserver entryObserver) {
        listeners.remove(entryObserver);
    }

    @Override
    public void discard(PhysicalDevice device) {
        // Only local bookkeeping and the session are removed; the store and bluetoothManager are
        // not called.
        dropDevice(device.identifier(), device.deviceAddress());
    }

    @Override
    public void removeSink(DispatchHandler dispatchHandler) {
        MultiplexerListener.getListeners(multiplexerListeners).remove(dispatchHandler);
    }

    @Override
    public void detach(PhysicalDevice device) {
        // The session is stopped but stays mapped, so lookup and isPinned still find it; the
        // device also stays in devices.
        removeSession(device.deviceAddress(), false);
        pendingIds.remove(device.identifier());
        disconnectedIds.remove(device.identifier());
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((ListenerRegistry.EntryObserver) iterator.next()).onEntryRemoved(device);
        }
    }

    @Override
    public boolean isPinned(PhysicalDevice device) {
        // True whenever a session is mapped for the device address, whether or not it is active or
        // started.
        return findSessionId(device.deviceAddress()).filter(sessionsByDeviceId::containsKey).isPresent();
    }

    @Override
    public void setPinned(PhysicalDevice device, boolean active) {
        // The device is recorded as given, not copied, and its session gets autoConnect false.
        addDevice(device, false, active);
    }

    @Override
    public boolean isExpired(PhysicalDevice device) {
        // Candidates are tracked devices of the same type. The identifier is compared unless it is
        // DeviceIdentifier.NONE, then the address when it is non-null; for example, a device with
        // identifier NONE and address A matches any same-type device whose address is A.
        List result = (List) devices.values().stream().filter(d -> sameType(device, (PhysicalDevice) d))
            .collect(Collectors.toList());
        if (!Objects.equals(device.identifier(), DeviceIdentifier.NONE) && result.stream()
            .filter(d -> sameId(device, (PhysicalDevice) d)).findFirst().isPresent()) {
            return true;
        }
        else {
            String resultLookup = device.deviceAddress();
            if (resultLookup != null && result.stream().filter(d -> hasDeviceId(resultLookup, (PhysicalDevice) d))
                .findFirst().isPresent()) {
                return true;
            }
            else {
                // The name check applies only to supported types and only when Strings.nullToEmpty returns a
                // non-empty name.
                String normalizedName = Strings.nullToEmpty(device.getName());
                return PhysicalDeviceTypes.isSupportedType(device.type()) && !normalizedName.isEmpty() && result.stream()
                    .filter(d -> hasName(normalizedName, (PhysicalDevice) d)).findFirst().isPresent();
            }
        }
    }

    @Override
    public void expire(PhysicalDevice device){
        // The device is replaced by a store copy, marked pending and store.setConnected(true), and
        // then gets an active session with auto-reconnect.
        addDevice(device, true, true);
    }

    @Override
    public Collection listKeys() {
        // Pending identifiers with no record left in devices are skipped; the others are mapped
        // through KeyedLookupFunction over devices.
        return (Collection) pendingIds.stream().filter(identifier -> hasDevice((DeviceIdentifier) identifier))
                .map(new KeyedLookupFunction(devices)).collect(Collectors.toList());
    }

    @Override
    public Optional lookup(PhysicalDevice device) {
        // Empty when no session address is linked to the device address; otherwise the session
        // address is mapped through NamedLookupFunction over sessionsByDeviceId.
        return findSessionId(device.deviceAddress()).map(new NamedLookupFunction(sessionsByDeviceId));
    }

    // The flag also drops the session from the maps; otherwise it is only disconnected.
    private void removeSession(String str, boolean addressPresent) {
        Optional sessionId = findSessionId(str);
        if (!sessionId.isPresent()) {
            return;
        }
        // When the flag is set the session leaves sessionsByDeviceId; otherwise it stays mapped.
        BluetoothSession session = (BluetoothSession) (addressPresent ? sessionsByDeviceId.remove(sessionId.get()) : sessionsByDeviceId.get(sessionId.get()));
        if (session == null) {
            return;
        }
        if (addressPresent) {
            // The address link is removed only together with the session, so a detached device
            // keeps both.
            sessionIds.remove((String) sessionId.get());
        }
        // The session is stopped before its active mark is cleared, so getEntries stops listing
        // it.
        session.stop();
        activeSessionIds.remove(session.getAddress());
    }

    /**
     * flag1 becomes autoConnect and also selects the expire path (copy, pending,
     * store.setConnected(true)); flag2 becomes active.
     */
    private void addDevice(PhysicalDevice device, boolean flag1, boolean flag2) {
        if (flag1) {
            device = createDeviceRecord(device);
            pendingIds.add(device.identifier());
            store.setConnected(true, device);
        }
        devices.put(device.identifier(), device);
        handleDevice(device, flag1, flag2);
    }

    /**
     * name is the device address and is used to find and fully remove the session.
     */
    private void dropDevice(DeviceIdentifier identifier, String name) {
        devices.remove(identifier);
        removeSession(name, true);
        pendingIds.remove(identifier);
        disconnectedIds.remove(identifier);
    }

    private void forgetDevice(PhysicalDevice device) {
        // Observers hear of the expiry before the store save and the bluetoothManager call.
        for (ListenerRegistry.EntryObserver entryObserver : (Collection<ListenerRegistry.EntryObserver>) listeners) {
            entryObserver.onEntryExpired(device);
        }
        store.save(device);
        bluetoothManager.onDeviceDisconnected(device);
    }

    private PhysicalDevice findDeviceForSession(BluetoothSession session) {
        // Two lookups: the session address maps to a device address through sessionIds, and then
        // the first device with that address is taken from devices. Each step throws
        // IllegalStateException when nothing matches.
        String lookupAddress = getDeviceIdForSession(session.getAddress());
        return ((Collection<PhysicalDevice>) devices.values()).stream()
                .filter(device -> matchesDeviceId(lookupAddress, device))
                .findFirst().orElseThrow(() -> missingDeviceException(session));
    }

    private String getDeviceIdForSession(String str) {
        String device = (String) sessionIds.get(str);
        if (device == null) {
            throw new IllegalStateException("Device ID is missing for session: " + str);
        }
        return device;
    }

    private Optional findSessionId(String str) {
        // Looks up by device address through the inverse view of sessionIds.
        return Optional.ofNullable((String) sessionIds.inverse().get(str));
    }

    private boolean isActiveSession(BluetoothSession session) {
        return activeSessionIds.contains(session.getAddress());
    }

    private boolean isDisconnected(PhysicalDevice device) {
        return disconnectedIds.contains(device.identifier());
    }

    private static boolean matchesDeviceId(String str, PhysicalDevice device) {
        return Objects.equals(device.deviceAddress(), str);
    }

    private static IllegalStateException missingDeviceException(BluetoothSession session) {
        return new IllegalStateException("Device is missing for session: " + session.getAddress());
    }

    private static boolean sameType(PhysicalDevice device1, PhysicalDevice device2) {
        return device2.type() == device1.type();
    }

    private static boolean sameId(PhysicalDevice device1, PhysicalDevice device2) {
        return Objects.equals(device2.identifier(), device1.identifier());
    }

    private static boolean hasDeviceId(String str, PhysicalDevice device) {
        return Objects.equals(device.deviceAddress(), str);
    }

    private static boolean hasName(String str, PhysicalDevice device) {
        return Objects.equals(device.getName(), str);
    }

    private boolean hasDevice(DeviceIdentifier identifier) {
        return devices.get(identifier) != null;
    }

    private void onConnected(PhysicalDevice device) {
        store.setConnected(false, device);
        // Only the first connect after expire removes the pending mark, so onEntryUpdated is sent
        // once; onEntryChanged follows on every connect.
        if (pendingIds.remove(device.identifier())) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ((ListenerRegistry.EntryObserver) iterator.next()).onEntryUpdated(device);
            }
        }
        disconnectedIds.add(device.identifier());
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((ListenerRegistry.EntryObserver) iterator.next()).onEntryChanged(device);
        }
    }

    private void onDisconnected(PhysicalDevice device) {
        // Nothing is sent unless the identifier was in disconnectedIds, so a repeated disconnect,
        // or one with no connect before it, produces no onEntryRemoved.
        if (!disconnectedIds.remove(device.identifier())) {
            return;
        }
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((ListenerRegistry.EntryObserver) iterator.next()).onEntryRemoved(device);
        }
    }

    private void onConnectFailed(PhysicalDevice device, ConnectionFailure error) {
        // A failed connect clears the pending mark, so listKeys no longer reports the device.
        pendingIds.remove(device.identifier());
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((ListenerRegistry.EntryObserver) iterator.next()).onEntryEvent(device, error);
        }
    }

    private PhysicalDevice createDeviceRecord(PhysicalDevice device) {
        // Records kept by this manager are store copies on the expire and resolve paths.
        return store.copy(device);
    }

    private void createSession(PhysicalDevice device, boolean autoConnect, boolean active) {
        // A non-multiplexer device whose identifier store.contains reports gets no session;
        // multiplexers always continue.
        if (device.type() != PhysicalDeviceType.Multiplexer && store.contains(device.identifier())) {
            return;
        }
        Optional optional = findSessionId(device.deviceAddress());
        // An existing session is reused rather than replaced. It is rebound only when it is not
        // started, is already active and active is requested; every other case returns without
        // changes.
        if (optional.isPresent()) {
            BluetoothSession session = (BluetoothSession) sessionsByDeviceId.get(optional.get());
            if (session != null) {
                if (!session.isStarted()) {
                    if (activeSessionIds.contains(session.getAddress()) && active) {
                        bindListener(device, session);
                        session.setAutoReconnect(autoConnect);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
        }
        // A mapping whose session is missing falls through to this point, and a new session is
        // built.
        BluetoothSession newSession;
        // An unexpected type throws before anything is registered.
        switch (device.type()) {
            case ValbeVex:
                newSession = sessionFactory.createDeviceInfoReader(device);
                break;
            case Peldevik:
            case BlackPeldevik:
                newSession = sessionFactory.createMtuNegotiator(device);
                break;
            case PeldevikBoost:
                newSession = sessionFactory.createCharacteristicCache(device);
                break;
            case SmartLiBms:
                newSession = sessionFactory.createBatteryReader(device);
                break;
            case SmartSwitcher:
                newSession = sessionFactory.createNotifier(device);
                break;
            case Voltmeter:
                newSession = sessionFactory.createCommandQueue(device);
                break;
            case Multiplexer: {
                ControllerApi controller = sessionFactory.createServiceDiscovery(device);
                newSession = controller;
                // Each child from store.getChildren is handed to a SessionCloseConsumer built
                // around the new controller, before the controller is registered.
                store.getChildren(device).forEach(new SessionCloseConsumer(controller));
                break;
            }
            case ZalrevelPir:
                newSession = sessionFactory.createRssiReader(device);
                break;
            default:
                throw new IllegalStateException("Unexpected type: " + device.type());
        }
        // Guava's HashBiMap.put throws IllegalArgumentException if the device address is already
        // linked to a different session address.
        sessionsByDeviceId.put(newSession.getAddress(), newSession);
        sessionIds.put(newSession.getAddress(), device.deviceAddress());
        // An inactive session is registered without a listener and stays out of activeSessionIds
        // until touch or a later active createSession.
        if (active) {
            bindListener(device, newSession);
            activeSessionIds.add(newSession.getAddress());
            newSession.setAutoReconnect(autoConnect);
        }
    }

    private void handleDevice(PhysicalDevice device, boolean autoConnect, boolean active) {
        // A device without an address gets no session: bluetoothManager.onDeviceConnected takes
        // it, and it is marked connected at once with no observer callback.
        if (device.deviceAddress() == null) {
            bluetoothManager.onDeviceConnected(device);
            pendingIds.remove(device.identifier());
            disconnectedIds.add(device.identifier());
        } else {
            createSession(device, autoConnect, active);
        }
    }

    /**
     * The cast must match the class the factory built for the same type in createSession, or
     * ClassCastException is thrown.
     */
    private void bindListener(PhysicalDevice device, BluetoothSession session) {
        switch (device.type()) {
            case ValbeVex:
                ((BatteryReader) session).setListener(sessionListener);
                break;
            case Peldevik:
            case BlackPeldevik:
                ((app.peldevik.BatteryDevice) session).setCallback(sessionListener);
                break;
            case PeldevikBoost:
                ((BoostSessionCallbacks) session).setCallback(sessionListener);
                break;
            case SmartLiBms:
                ((bms.ble.BatteryDevice) session).attachListener(sessionListener);
                break;
            case SmartSwitcher:
                ((SmartSwitcher) session).setListener(sessionListener);
                break;
            case Voltmeter:
                ((VoltmeterListener) session).setListener(sessionListener);
                break;
            case Multiplexer:
                ((ControllerApi) session).setListener(multiplexerListeners);
                break;
            case ZalrevelPir:
                ((ZalrevelSession) session).setListener(sessionListener);
                break;
            default:
                throw new IllegalStateException("Unexpected type: " + device.type());
        }
    }

    /**
     * Store operations this manager needs; setHubId and setHubName are called from the multiplexer
     * callbacks.
     */
    public interface DeviceStore {
        void save(PhysicalDevice device);

        boolean contains(DeviceIdentifier identifier);

        void setHubId(PhysicalDevice device, HubRemoteId hubRemoteId);

        PhysicalDevice copy(PhysicalDevice device);

        void setConnected(boolean connected, PhysicalDevice device);

        void setHubName(PhysicalDevice device, String name);

        PhysicalDevice load(PhysicalDevice device);

        Set getChildren(PhysicalDevice device);
    }

    /**
     * Forwards connection and event callbacks to sessionListener, so multiplexer sessions share
     * the same connect, disconnect and failure bookkeeping.
     */
    private final class MultiplexerListener implements ControllerApi.Listener {
        private final Collection listeners;

        private MultiplexerListener() {
            this.listeners = new CopyOnWriteArrayList();
        }

        /**
         * Static accessor used by addSink and removeSink to change the DispatchHandler list.
         */
        static Collection getListeners(MultiplexerListener multiplexerListener) {
            return multiplexerListener.listeners;
        }

        @Override
        public void onDeviceRenamed(ControllerApi controller, String hubName) {
            PhysicalDevice device = findDeviceForSession(controller);

            Timber.tag("phys_manager").i("[%s] [multiplexer] session %s has updated hub name: %s",
                    new Object[]{
                            device.deviceAddress(),
                            controller.getAddress(),
                            hubName
                    });

            // The hub name is persisted against the parent device found for the controller
            // session.
            store.setHubName(device, hubName);
        }

        @Override
        public void onFailure(BluetoothSession session, ConnectionFailure failure) {
            // Delegating keeps one code path for the pending and disconnected bookkeeping.
            sessionListener.onFailure(session, failure);
        }

        @Override
        public void sendAll(TimedEvent[] timedEvents) {
            sessionListener.sendAll(timedEvents);
        }

        @Override
        public void onConnected(BluetoothSession session) {
            sessionListener.onConnected(session);
        }

        @Override
        public void onDisconnected(BluetoothSession session) {
            sessionListener.onDisconnected(session);
        }

        @Override
        public void send(TimedEvent event) {
            sessionListener.send(event);
        }

        @Override
        public void onFeatureAdded(ControllerApi controller, Device device) {
            PhysicalDevice physicalDevice = findDeviceForSession(controller);
            Timber.tag("phys_manager").i("[%s] [multiplexer] session %s has added logical device %s", new Object[]{
                    physicalDevice.deviceAddress(), controller.getAddress(), device.getLogicalId()
            });
            // Each DispatchHandler receives the parent physical device together with the logical
            // device.
            for (DispatchHandler dispatchHandler : (Collection<DispatchHandler>) listeners) {
                dispatchHandler.applyChange(physicalDevice, device);
            }
        }

        @Override
        public void onRemoteIdChanged(ControllerApi controller, HubRemoteId hubRemoteId) {
            PhysicalDevice physicalDevice = findDeviceForSession(controller);
            Timber.tag("phys_manager").i("[%s] [multiplexer] session %s has updated hub ID: %s", new Object[]{
                    physicalDevice.deviceAddress(), controller.getAddress(), hubRemoteId
            });
            // The hub remote ID is persisted against the parent device found for the controller.
            store.setHubId(physicalDevice, hubRemoteId);
        }

        @Override
        public void onFeatureChanged(ControllerApi controller, Device device) {
            PhysicalDevice physicalDevice = findDeviceForSession(controller);
            Timber.tag("phys_manager").i("[%s] [multiplexer] session %s has removed logical device %s", new Object[]{
                    physicalDevice.deviceAddress(), controller.getAddress(), device.getLogicalId()
            });
            for (DispatchHandler dispatchHandler : (Collection<DispatchHandler>) listeners) {
                dispatchHandler.applyRemoval(physicalDevice, device);
            }
        }

        @Override
        public void onFeatureRemoved(ControllerApi controller, Device device) {
            PhysicalDevice physicalDevice = findDeviceForSession(controller);
            Timber.tag("phys_manager").i("[%s] [multiplexer] session %s has updated logical device %s", new Object[]{
                    physicalDevice.deviceAddress(), controller.getAddress(), device.getLogicalId()
            });
            for (DispatchHandler dispatchHandler : (Collection<DispatchHandler>) listeners) {
                dispatchHandler.applyUpdate(physicalDevice, device);
            }
        }
    }
}
