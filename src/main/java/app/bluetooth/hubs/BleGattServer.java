/*
 * Bridges hosted devices from the session registry to BLE clients. It builds a hub service, a
 * device service and a name service, gives each supported device a one-byte handle in a handle
 * table, and answers the read, write and subscribe requests written to the device request
 * characteristic. Listeners on the battery, voltmeter, controller and switcher sources rebuild a
 * per-client snapshot on the caller's thread and diff it with the cached one. Only the changed,
 * subscribed attributes are then posted as notifications to the server thread. start() creates the
 * dedicated thread, handler and background scheduler that this posting and the toggle paths use,
 * and stop() tears them down in reverse.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.os.HandlerCompat;

import com.gallarex.btbattery.bluetooth.impl.GattUtils;
import com.gallarex.btbattery.bluetooth.impl.MacAddresses;
import com.gallarex.btbattery.services.SubscriptionHolder;

import app.battery4.StatsSource;
import app.battery4.ThermalThresholds;
import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.codec.DeviceLink;
import app.connection.SessionRegistry;
import device.events.DeviceEventSource;
import device.registry.DeviceRegistry;
import app.device4.ProfileStore;
import app.devices5.DeviceRepository;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.hub.HubRemoteId;
import app.device.sync.ControllerInfo;
import app.braromex.PeldevikControllerSettings;
import app.braromex.PeldevikBoostSettings;
import app.braromex.ChargeStage;
import app.braromex.ControllerService;
import app.braromex.FaultCode;
import app.braromex.PeldevikController;
import app.device.sync.ControllerInfoError;
import app.observers.StateMachine;
import app.observers.TextSource;
import app.protocol.message.AckDecoder;
import app.protocol.message.BaseDeviceEntity;
import app.protocol.message.PacketBuilder;
import app.protocol.message.PayloadEncoder;
import app.protocol.message.RequestValidator;
import app.reflect.SignalStrength;
import app.reflect.Bindings;
import app.reflect.DeviceState;
import app.reflect.ElectricValues;
import app.reflect.MathUtils;
import app.reflect.Temperature;
import app.bluetooth.switcher.SwitcherSessionConfig;
import connectivity.ConnectionSnapshot;
import app.ui.base.MainThreadExecutor;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;
import bluetooth.gatt.GattUuids;
import bluetooth.gatt2.CharacteristicNotifier;
import codec.Packet;
import codec.PacketEncoder;
import component.Component;
import component.ConnectionType;
import component.FeatureFlags;
import device.DefaultDeviceVisitor;
import device.Device;
import device.DeviceCategories;
import device.DeviceCategory;
import device.DeviceContainer;
import device.HostedDevice;
import device.PhysicalDeviceType;
import device.PhysicalDeviceTypes;
import device.VirtualDevice;
import frame.codec.BooleanPayload;
import frame.codec.IntPayload;
import frame.codec.MessageDecoder;
import frame.codec.MessageEncoder;
import frame.codec.NamedBytePayload;
import frame.codec.TextPayload;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import java.time.LocalTime;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Bytes;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.utils.ParserUtils;
import timber.log.Timber;

/**
 * This is a GATT server that exposes hosted batteries, voltmeters, Peldevik controllers and
 * switchers to BLE clients through one-byte device handles. It keeps the last snapshot sent to
 * each client per device and notifies only the subscribed attributes that changed.
 */
public final class BleGattServer extends bluetooth.gatt2.BleGattServer implements Component {
    /**
     * Looper thread created in start(), then quit and joined in stop(). It is null before the
     * first start() and after every stop().
     */
    private HandlerThread gattThread;
    /**
     * Async handler on gattThread's looper. It is handed to the base class through setHandler and
     * also runs the delayed advertising restart in applyDeviceName. It is null whenever gattThread
     * is.
     */
    private Handler handler2;
    /**
     * Rx scheduler over handler2, so toggle results are observed on the GATT thread rather than on
     * the caller's. stop() shuts it down and sets it to null.
     */
    private Scheduler backgroundScheduler;
    /**
     * Keeps the handle table and the per-client snapshot caches in step with the session registry,
     * and starts or stops the server as the set of supported devices fills or empties.
     */
    private final SessionRegistry.RegistryListener deviceListener = new SessionRegistry.NoOpRegistryListener() {
        // The registry calls onCreated when a device is removed, and onRemoved when one is added.
        @Override
        public void onCreated(HostedDevice device) {
            // Only devices that pass isSupported are ever put into the table, so the same check
            // guards their removal. The devices-changed event is posted to the server thread so it
            // queues behind other outgoing packets.
            if (BleGattServer.isDeviceSupported(device)) {
                BleGattServer.getServiceList(BleGattServer.this).remove(device);
                BleGattServer server = BleGattServer.this;
                server.runOnServerThread(() -> BleGattServer.refreshDeviceNames(server));
            }
            // Every client's cached snapshot for this id is dropped. If the device comes back, it
            // then starts with no previous snapshot and gets a full update instead of a diff
            // against stale values. The subscription entries for the id are left as they are.
            switch (device.getCategory()) {
                case Battery:
                    for (ClientConnection client : (Collection<ClientConnection>) BleGattServer.this.getClients()) {
                        ClientConnection.batteriesOf(client).remove(device.getId());
                    }
                    break;
                case Voltmeter:
                    for (ClientConnection client : (Collection<ClientConnection>) BleGattServer.this.getClients()) {
                        ClientConnection.voltmetersOf(client).remove(device.getId());
                    }
                    break;
                // A controller is cached in the Peldevik map or in the boost map depending on its
                // type, so both maps are cleared for the id.
                case PeldevikController:
                    for (ClientConnection client : (Collection<ClientConnection>) BleGattServer.this.getClients()) {
                        ClientConnection.moonraysOf(client).remove(device.getId());
                        ClientConnection.boostsOf(client).remove(device.getId());
                    }
                    break;
                case Switcher:
                    for (ClientConnection client : (Collection<ClientConnection>) BleGattServer.this.getClients()) {
                        ClientConnection.switchersOf(client).remove(device.getId());
                    }
                    break;
                default:
                    break;
            }
            // This is true only when the server is running and the table has just become empty.
            // The server then stops, and the subscription hold is re-evaluated so it is released
            // if no client still counts as subscribed.
            if (BleGattServer.isStableConnection(BleGattServer.this)) {
                BleGattServer.this.stopServer();
                BleGattServer.updateServiceNotification(BleGattServer.this);
            }
        }

        @Override
        public void onRemoved(HostedDevice device) {
            // On an add, a stopped server starts only if canStart allows it. A running server just
            // tells every client that the device set changed. A stopped server that may not start
            // stays stopped, and the device waits in the table until handleAdapterState starts it.
            if (BleGattServer.isDeviceSupported(device)) {
                BleGattServer.getServiceList(BleGattServer.this).add(device);
                if (!BleGattServer.this.isStarted()) {
                    if (BleGattServer.isWorkingState(BleGattServer.this)) {
                        BleGattServer.this.startServer();
                    }
                } else {
                    BleGattServer server = BleGattServer.this;
                    server.runOnServerThread(() -> BleGattServer.refreshDeviceNames(server));
                }
            }
        }
    };
    /**
     * Reacts to a battery profile change by id. It resolves the battery through batteryStore and
     * drops unsupported batteries and those whose data stream reports a non-Bluetooth link. It
     * then rebuilds and diffs the snapshot for every connected client.
     */
    private final ProfileStore.ProfileListener settingsListener = new ProfileStore.ProfileListener() {
        @Override
        public void onChanged(String id) {
            Optional optional = BleGattServer.getBatteryStore(BleGattServer.this).findDeviceInProfile(id);
            if (optional.isEmpty()) {
                return;
            }
            BatteryDevice battery = (BatteryDevice) optional.get();
            if (!BleGattServer.isDeviceSupported(battery)) {
                return;
            }
            // The link kind is read from a freshly opened stream for the id. Batteries reached
            // over any other link are skipped, like the Bluetooth checks in the voltmeter,
            // controller and switcher paths.
            if (BleGattServer.getBatteryDataSource(BleGattServer.this).openStream(battery.getId()).getLinkKind()
                    != ConnectionType.Bluetooth) {
                return;
            }
            BleGattServer.handleBatteryRecord(BleGattServer.this, battery);
        }
    };
    /**
     * Controller settings callback. It routes an id to handleControllerChange, which picks the
     * Peldevik or boost path by the controller's physical type.
     */
    private final DeviceLink.Callback peldevikListener;
    /**
     * Status listener on the controller repository. Only onStatusChanged acts; onStatusCleared
     * does nothing.
     */
    private final ControllerService.StatusListener peldevikControllerListener;
    /**
     * Voltmeter settings listener, feeding ids into handleVoltmeterChange.
     */
    private final DeviceRegistry.Listener voltmeterListener;
    private final ProfileService.ProfileListener voltmeterCallback;
    /**
     * Both switcher sources feed handleSwitcherChange, so a change reported by either rebuilds and
     * diffs the switcher snapshot.
     */
    private final DeviceEventSource.StringListener switcherListener;
    private final DeviceRepository.ChangeListener switcherCallback;
    /**
     * Attached to bluetoothLifecycle only for the window armed by watchAdapterName. Adapter-off,
     * the end of that window and stop() each detach it.
     */
    private final TextSource.TextListener deviceNameListener;
    private final SessionRegistry sessionRegistry;
    private final FeatureFlags featureFlags;
    private final SubscriptionHolder subscriptionHolder;
    private final BatteryStore batteryStore;
    private final ProfileStore batteryDataSource;
    private final ControllerService peldevikRepository;
    private final DeviceLink peldevikConfigStore;
    private final ProfileService voltmeterRepository;
    private final DeviceRegistry voltmeterConfigStore;
    private final StateMachine adapterStateSource;
    private final TextSource bluetoothLifecycle;
    private final DeviceRepository switcherRepository;
    private final DeviceEventSource switcherConfigStore;
    /**
     * Source of the configured device name and the hub id. Both end up in advertising and in the
     * hub service.
     */
    private final DeviceState settingsStore;
    private final StateMachine.StateListener adapterStateListener;
    /**
     * Decodes hub control writes into callbacks on ConnectionCallback.
     */
    private final MessageDecoder messageDecoder;
    /**
     * Encodes hub-level packets: the hub id text, device table entries, the table version and the
     * on/off change events.
     */
    private final MessageEncoder statusEncoder;
    /**
     * Encodes the fixed values of the hub version characteristic and the name characteristic.
     */
    private final PacketEncoder keyEncoder;
    /**
     * Parses device request writes and dispatches them to the RequestHandler stored in the sending
     * client.
     */
    private final RequestValidator requestValidator;
    /**
     * Frames read responses, notifications, acks and error replies around a handle byte and,
     * except for errors, an attribute byte.
     */
    private final PacketBuilder packetBuilder;
    /**
     * Encodes the payloads of read responses. The notification paths use peldevikPayloadBuilder
     * instead.
     */
    private final PayloadEncoder payloadEncoder;
    /**
     * Despite the type name, it encodes the change-notification payloads for every category:
     * batteries, voltmeters, controllers and switchers.
     */
    private final BaseDeviceEntity peldevikPayloadBuilder;
    /**
     * Decodes write bodies for sensor, controller and switcher writes, and invokes the given
     * callback only when the body is accepted.
     */
    private final AckDecoder requestParser;
    /**
     * Maps one-byte handles to supported devices. Every handle a client sends is resolved here,
     * and notifications carry the handle looked up from it.
     */
    private final DeviceHandleTable deviceTable;
    /**
     * Scheduler over the Handler passed to the constructor. Toggle commands are subscribed on it,
     * sensor refreshes are scheduled on it, and the name-watch timer is subscribed on it.
     */
    private final Scheduler mainScheduler;
    /**
     * Holds the two settings-store subscriptions and each name-watch timer. stop() clears it.
     */
    private final CompositeDisposable subscriptionBag;

    /**
     * Only wires fields and builds the listener lambdas. Nothing is registered and no thread
     * exists until start(). The codecs and the handle table are created once here, so they survive
     * stop()/start() cycles.
     */
    public BleGattServer(Context context, SessionRegistry sessionRegistry, FeatureFlags featureFlags,
            SubscriptionHolder subscriptionHolder, BatteryStore batteryStore, ProfileStore batteryDataSource,
            ControllerService peldevikRepository, DeviceLink peldevikConfigStore, ProfileService voltmeterRepository,
            DeviceRegistry voltmeterConfigStore, DeviceRepository switcherRepository,
            DeviceEventSource switcherConfigStore, StateMachine adapterStateSource, TextSource bluetoothLifecycle,
            BluetoothManager manager, DeviceState settingsStore, Handler handler) {
        super(context, manager);
        peldevikListener = id -> handleControllerChange(id);
        peldevikControllerListener = new ControllerService.StatusListener() {
            @Override
            public void onStatusChanged(String id) {
                BleGattServer.applyPeldevikController(BleGattServer.this, id);
            }

            @Override
            public void onStatusCleared(String id) {}
        };
        voltmeterListener = id -> handleVoltmeterChange(id);
        voltmeterCallback = new ProfileService.ProfileListener() {
            @Override
            public void onProfileAdded(String id) {}

            @Override
            public void onProfileRemoved(String id) {
                BleGattServer.applyVoltmeterUpdate(BleGattServer.this, id);
            }
        };
        switcherListener = id -> handleSwitcherChange(id);
        switcherCallback = id -> handleSwitcherChange(id);
        deviceNameListener = name -> updateDeviceName(name);
        this.sessionRegistry = sessionRegistry;
        this.featureFlags = featureFlags;
        this.subscriptionHolder = subscriptionHolder;
        this.batteryStore = batteryStore;
        this.batteryDataSource = batteryDataSource;
        this.peldevikRepository = peldevikRepository;
        this.peldevikConfigStore = peldevikConfigStore;
        this.voltmeterRepository = voltmeterRepository;
        this.voltmeterConfigStore = voltmeterConfigStore;
        this.adapterStateSource = adapterStateSource;
        this.bluetoothLifecycle = bluetoothLifecycle;
        this.switcherRepository = switcherRepository;
        this.switcherConfigStore = switcherConfigStore;
        this.settingsStore = settingsStore;
        adapterStateListener = state -> handleAdapterState(state);
        messageDecoder = new MessageDecoder();
        statusEncoder = new MessageEncoder();
        keyEncoder = new PacketEncoder();
        requestValidator = new RequestValidator();
        packetBuilder = new PacketBuilder();
        payloadEncoder = new PayloadEncoder();
        peldevikPayloadBuilder = new BaseDeviceEntity();
        requestParser = new AckDecoder();
        deviceTable = new DeviceHandleTable();
        // Work scheduled on mainScheduler goes through the Handler given by the caller, not
        // through the GATT thread's handler2.
        mainScheduler = Schedulers.from(MainThreadExecutor.of(handler));
        subscriptionBag = new CompositeDisposable();
    }

    /**
     * Static forwarders like this one let the anonymous RequestHandler, visitors and listeners
     * reach private instance methods. Each one only delegates, with the same arguments.
     */
    static void dispatchRead(BleGattServer server, BluetoothDevice device, byte handle, byte attribute) {
        server.handleReadRequest(device, handle, attribute);
    }

    /**
     * Returns the descriptor type only when the device visits as a hosted device. A container
     * leaves it null, and then a hardware-id read falls through to the category replies.
     */
    private static PhysicalDeviceType findControllerType(Device device) {
        class TypeVisitor extends DefaultDeviceVisitor {
            public PhysicalDeviceType type;

            @Override
            public void visitContainer(DeviceContainer container) {}

            @Override
            public void visitHostedDevice(HostedDevice hosted) {
                type = hosted.getDescriptor().getType();
            }
        }
        TypeVisitor visitor = new TypeVisitor();
        device.accept(visitor);
        return visitor.type;
    }

    /**
     * Runs on the server thread. The previous snapshot was captured before the cache was
     * overwritten, and notifyBatteryAttributes needs it to send only the bank voltages whose
     * values changed.
     */
    private void notifyBatteryChanges(ClientConnection client, HostedDevice device, BatteryStatus status,
            BatteryStatus previous, Set changed) {
        notifyBatteryAttributes(client, device, status, previous, changed);
    }

    /**
     * The previous snapshot must be read before createPeldevikBoost replaces the cached entry.
     * Otherwise the diff would compare the new status with itself. A client with no previous
     * snapshot gets every attribute. An empty diff sends nothing. The status is built on the
     * calling thread, and only the sending is handed to runOnServerThread.
     */
    private void syncPeldevikController(ClientConnection client, HostedDevice device) {
        Preconditions.checkArgument(device.getCategory() == DeviceCategory.PeldevikController);
        String id = device.getId();
        DeviceStatus previous = (DeviceStatus) ClientConnection.boostsOf(client).get(id);
        DeviceStatus current = createPeldevikBoost(client, device);
        Runnable runnable;
        if (previous == null) {
            runnable = () -> notifyBoostAttributes(client, device, current);
        } else {
            // diff yields the fields that differ. For example, if only the signal level moved,
            // changed holds just SignalLevel, and a client subscribed to -1 gets a single packet.
            Set changed = previous.diff(current);
            if (changed.isEmpty()) {
                return;
            }
            runnable = () -> notifyBoostAttributesSet(client, device, current, changed);
        }
        runOnServerThread(runnable);
    }

    static void dispatchSubscribe(BleGattServer server, BluetoothDevice device, byte handle, byte[] attributes) {
        server.handleSubscribe(device, handle, attributes);
    }

    /**
     * Picks the display name through the visitor overload that matches the device's concrete type.
     * A container, or any type not overridden here, leaves the name null, and that null is what
     * encodeDeviceName receives.
     */
    private static String extractDeviceName(Device device) {
        class NameVisitor extends DefaultDeviceVisitor {
            public String name;

            @Override
            public void visitHub(SwitcherController switcher) {
                name = switcher.getDisplayName();
            }

            @Override
            public void visitMeter(VoltmeterDevice voltmeter) {
                name = voltmeter.getDisplayName();
            }

            @Override
            public void visitBattery(PeldevikController controller) {
                name = controller.getDisplayName();
            }

            @Override
            public void visitBle(BatteryDevice battery) {
                name = battery.getDisplayName();
            }

            @Override
            public void visitContainer(DeviceContainer container) {}
        }
        NameVisitor visitor = new NameVisitor();
        device.accept(visitor);
        return visitor.name;
    }

    /**
     * Static so applyDeviceName can post it as a short delayed lambda on handler2.
     */
    private static void restartAdvertising(BleGattServer server) {
        server.startAdvertising();
    }

    /**
     * Rebuilds the boost snapshot once per connected client. Each client diffs against its own
     * cache, so two clients can receive different packets for the same change.
     */
    private void syncPeldevikControllers(HostedDevice device) {
        Preconditions.checkArgument(device.getCategory() == DeviceCategory.PeldevikController);
        for (ClientConnection client : (Collection<ClientConnection>) getClients()) {
            syncPeldevikController(client, device);
        }
    }

    static void dispatchUnsubscribe(BleGattServer server, BluetoothDevice device, byte handle) {
        server.handleUnsubscribe(device, handle);
    }

    /**
     * Notifications carry this handle, the same one the client received in the device table, so it
     * can match them to its entries.
     */
    private byte lookupHandle(HostedDevice device) {
        return deviceTable.handleOf(device);
    }

    /**
     * This only builds and caches snapshots. Peldevik and BlackPeldevik go to the Peldevik map and
     * PeldevikBoost goes to the boost map. Other controller types are left uncached, so reads for
     * them end in an error reply.
     */
    private void dispatchCommand(ClientConnection client, HostedDevice device) {
        switch (device.getCategory()) {
            // Battery and controller snapshots are built from their stores directly. Voltmeters
            // and switchers first resolve their repository object and are skipped if it is gone.
            case Battery:
                createBatteryState(client, device);
                break;
            case Voltmeter:
                syncVoltmeter(client, device);
                break;
            case PeldevikController:
                switch (device.getDescriptor().getType()) {
                    case Peldevik:
                    case BlackPeldevik:
                        createPeldevikState(client, device);
                        // When its data is absent, createPeldevikState throws
                        // IllegalStateException, and createPeldevikBoost throws one through
                        // missingSettings. Neither is caught here, so syncAllDevices stops at that
                        // device.
                        return;
                    case PeldevikBoost:
                        createPeldevikBoost(client, device);
                        return;
                    default:
                        return;
                }
            case Switcher:
                syncSwitcher(client, device);
                break;
            default:
                break;
        }
    }

    /**
     * This follows the same order as the boost path: read the cached snapshot, rebuild and store,
     * then diff. Without a previous snapshot, every Peldevik attribute is sent.
     */
    private void syncPeldevikControllerState(ClientConnection client, HostedDevice device) {
        Preconditions.checkArgument(device.getCategory() == DeviceCategory.PeldevikController);
        String id = device.getId();
        EnergyStatus previous = (EnergyStatus) ClientConnection.moonraysOf(client).get(id);
        EnergyStatus current = createPeldevikState(client, device);
        Runnable runnable;
        if (previous == null) {
            runnable = () -> notifyPeldevikVoltage(client, device, current);
        } else {
            Set changed = previous.diff(current);
            if (changed.isEmpty()) {
                return;
            }
            runnable = () -> notifyPeldevikAttributes(client, device, current, changed);
        }
        runOnServerThread(runnable);
    }

    static void dispatchUnsubscribeAttributes(BleGattServer server, BluetoothDevice device, byte handle,
            byte[] attributes) {
        server.handleUnsubscribeAttributes(device, handle, attributes);
    }

    /**
     * Answers one read request on the client's response characteristic. Common attributes 1, 2 and
     * 4 are answered from the device itself. All other attributes come from the client's cached
     * snapshot, so a read before any snapshot was built gets the error reply. A missing device,
     * characteristic or client is only logged, and nothing is sent.
     */
    private void handleReadRequest(BluetoothDevice device, byte handle, byte attribute) {
        Optional optional = deviceTable.find(handle);
        if (optional.isEmpty()) {
            Timber.tag("ble_server").e("[%s] Requested read of missing device: %d", device.getAddress(), handle);
            return;
        }
        Device target = (Device) optional.get();
        UUID service = GattUuids.SERVICE_DEVICES;
        UUID response = GattUuids.CHAR_DEVICE_RESPONSE;
        Optional characteristicOptional = findClientCharacteristic(device, service, response);
        if (characteristicOptional.isEmpty()) {
            Timber.tag("ble_server").e("[%s] GATT service/characteristic is undefined: %s", device.getAddress(), response);
            return;
        }
        Optional clientOptional = findClient(device);
        if (clientOptional.isEmpty()) {
            Timber.tag("ble_server").e("[%s] Client is not found", device.getAddress());
            return;
        }
        ClientConnection client = (ClientConnection) clientOptional.get();
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) characteristicOptional.get();
        // Computed once by packetBuilder from 20 and used as the size limit for both the model
        // name and device name payloads.
        int capacity = packetBuilder.payloadCapacity(20);
        if (PayloadEncoder.isCommonAttribute(attribute)) {
            if (attribute == 1) {
                byte[] payload = payloadEncoder.encodeModelName(modelName(target), capacity);
                enqueue(client, notification(client, characteristic, packetBuilder.buildReadResponse(handle, attribute, payload)));
                return;
            }
            if (attribute == 2) {
                byte[] payload = payloadEncoder.encodeDeviceName(extractDeviceName(target), capacity);
                enqueue(client, notification(client, characteristic, packetBuilder.buildReadResponse(handle, attribute, payload)));
                return;
            }
            // A hardware id needs both a MAC and a descriptor type. If either is absent, the
            // request falls through to the category switch, which has no case for attribute 4 and
            // ends in the error reply.
            if (attribute == 4) {
                byte[] mac = macAddressBytes(target);
                PhysicalDeviceType type = findControllerType(target);
                if (mac != null && type != null) {
                    byte[] payload = payloadEncoder.encodeHardwareId(mac, type);
                    enqueue(client, notification(client, characteristic, packetBuilder.buildReadResponse(handle, attribute, payload)));
                    return;
                }
            }
        }
        byte[] payload = null;
        switch (target.getCategory()) {
            case Battery:
                {
                    // Battery attributes: 3 signal level, 5 timestamp, 10 charge, current,
                    // voltage, remaining time and flags, 11 capacities and cycles, 12 temperature,
                    // 13 low-temperature limits, 14 bank voltages. Any other attribute leaves
                    // payload null.
                    BatteryStatus status = (BatteryStatus) ClientConnection.batteriesOf(client).get(target.getId());
                    if (status == null) {
                        break;
                    }
                    if (attribute != 3) {
                        if (attribute != 5) {
                            switch (attribute) {
                                case 10:
                                    payload = payloadEncoder.encodeBatteryStatus(status.getStateOfCharge(),
                                            status.getAmperage(), status.getVoltage(), status.getRemainingTime(),
                                            status.getPrimaryFlag(), status.getSecondaryFlag());
                                    break;
                                case 11:
                                    payload = payloadEncoder.encodeBatteryCapacity(status.getCapacityRemaining(),
                                            status.getCapacityDesigned(), status.getCycles(),
                                            status.getCapacityFullCharge());
                                    break;
                                case 12:
                                    payload = payloadEncoder.encodeTemperature(status.getTemperature());
                                    break;
                                case 13:
                                    // All four limits come from the same optional thresholds in
                                    // createBatteryStatus, so they are null together when no
                                    // low-temperature settings exist. Payload then stays null, and
                                    // the client gets the error reply.
                                    if (status.getLowChargeLimit() != null && status.getLowChargeRelease() != null
                                            && status.getLowDischargeLimit() != null
                                            && status.getLowDischargeRelease() != null) {
                                        payload = payloadEncoder.encodeTemperatureLimits(status.getLowChargeLimit(),
                                                status.getLowChargeRelease(), status.getLowDischargeLimit(),
                                                status.getLowDischargeRelease());
                                    }
                                    break;
                                case 14:
                                    // Banks are null when the reading had none, which gives the
                                    // error reply. Otherwise every bank is sent as read responses
                                    // of at most five banks each; for 12 banks that is three
                                    // packets with 5, 5 and 2 entries, each carrying the total
                                    // count. The return skips the shared single-packet reply
                                    // below.
                                    if (status.getBankVoltages() != null) {
                                        int[] banks = status.getBankVoltages();
                                        partitionBanks(IntStream.range(0, banks.length).boxed()
                                                .collect(Collectors.toMap(index -> readIndexKey(index),
                                                        index -> readIndexValue(banks, index))))
                                                .map(map -> encodeReadBankVoltages(banks, (Map) map))
                                                .map(bytes -> wrapReadResponse(handle, attribute, (byte[]) bytes))
                                                .forEach(bytes -> sendReadPacket(client, characteristic, (byte[]) bytes));
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            payload = payloadEncoder.encodeTimestamp(status.getTimestamp());
                        }
                    } else {
                        payload = payloadEncoder.encodeSignalLevel(status.getSignalLevel());
                    }
                    if (payload != null) {
                        enqueue(client, notification(client, characteristic, packetBuilder.buildReadResponse(handle, attribute, payload)));
                        return;
                    }
                    break;
                }
            case Voltmeter:
                {
                    // Voltmeter reads answer 3, 5 and 10 only. Any other attribute ends in the
                    // error reply.
                    VoltmeterStatus status = (VoltmeterStatus) ClientConnection.voltmetersOf(client).get(target.getId());
                    if (status == null) {
                        break;
                    }
                    if (attribute != 3) {
                        if (attribute != 5) {
                            if (attribute == 10) {
                                int stateCode;
                                // Charging 1, over-charging 2, discharging 3, over-discharging 4,
                                // anything else 0. The voltmeter notification path uses the same
                                // codes, so the two switches must stay in step.
                                switch (status.getChargingState()) {
                                    case Charging:
                                        stateCode = 1;
                                        break;
                                    case OverCharging:
                                        stateCode = 2;
                                        break;
                                    case Discharging:
                                        stateCode = 3;
                                        break;
                                    case OverDischarging:
                                        stateCode = 4;
                                        break;
                                    default:
                                        stateCode = 0;
                                        break;
                                }
                                int batteryCapacity = status.getBatteryCapacity();
                                int batteryType = status.getBatteryType();
                                payload = payloadEncoder.encodeVoltmeterStatus(status.getVoltage(),
                                        status.getStateOfCharge(), stateCode, batteryCapacity, batteryType,
                                        status.getFlags(), status.getWarningFlags());
                            }
                        } else {
                            payload = payloadEncoder.encodeTimestamp(status.getTimestamp());
                        }
                    } else {
                        payload = payloadEncoder.encodeSignalLevel(status.getSignalLevel());
                    }
                    if (payload != null) {
                        enqueue(client, notification(client, characteristic, packetBuilder.buildReadResponse(handle, attribute, payload)));
                        return;
                    }
                    break;
                }
            case PeldevikController:
                {
                    // A controller that has a Peldevik snapshot never reaches the boost lookup
                    // below. This holds even when the attribute is unanswered, because the block
                    // breaks to the error reply.
                    EnergyStatus peldevik = (EnergyStatus) ClientConnection.moonraysOf(client).get(target.getId());
                    if (peldevik != null) {
                        // Peldevik attributes: 10 battery voltage type, 11 load and battery state
                        // with timers, 12 load values, 13 battery values, 14 panel values.
                        if (attribute != 3) {
                            if (attribute != 5) {
                                switch (attribute) {
                                    case 10:
                                        {
                                            int voltageType = peldevik.getBatteryVoltageType();
                                            payload = payloadEncoder.encodeBatteryVoltageType(voltageType);
                                            break;
                                        }
                                    case 11:
                                        {
                                            int stateCode;
                                            switch (peldevik.getBatteryChargingState()) {
                                                case Charging:
                                                    stateCode = 1;
                                                    break;
                                                case Float:
                                                    stateCode = 2;
                                                    break;
                                                case Equalizing:
                                                    stateCode = 3;
                                                    break;
                                                default:
                                                    stateCode = 0;
                                                    break;
                                            }
                                            int controlMode = peldevik.getLoadControlMode();
                                            payload = payloadEncoder.encodePeldevikState(peldevik.getLoadStatus(), stateCode,
                                                    peldevik.getBatteryTemperature(), controlMode,
                                                    peldevik.getLoadTimerOn(), peldevik.getLoadTimerOff());
                                            break;
                                        }
                                    case 12:
                                        payload = payloadEncoder.encodeLoadElectricValues(peldevik.getLoadElectricValues());
                                        break;
                                    case 13:
                                        payload = payloadEncoder.encodeBatteryElectricValues(peldevik.getBatteryElectricValues());
                                        break;
                                    case 14:
                                        payload = payloadEncoder.encodePanelElectricValues(peldevik.getPanelElectricValues());
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                payload = payloadEncoder.encodeTimestamp(peldevik.getTimestamp());
                            }
                        } else {
                            payload = payloadEncoder.encodeSignalLevel(peldevik.getSignalLevel());
                        }
                        if (payload != null) {
                            enqueue(client, notification(client, characteristic, packetBuilder.buildReadResponse(handle, attribute, payload)));
                            return;
                        }
                        break;
                    }
                    // This is reached only when no Peldevik snapshot is cached for this id.
                    DeviceStatus boost = (DeviceStatus) ClientConnection.boostsOf(client).get(target.getId());
                    if (boost == null) {
                        break;
                    }
                    // Boost attributes: 10 realtime values, 11 failure bitmask, 12 voltage type
                    // with its setting.
                    if (attribute != 3) {
                        if (attribute != 5) {
                            switch (attribute) {
                                case 10:
                                    // chargingStateCode throws IllegalArgumentException for a
                                    // stage it does not list, and that exception leaves
                                    // handleReadRequest without any reply.
                                    payload = payloadEncoder.encodeBoostRealtime(boost.getBatteryVoltage(),
                                            boost.getPanelVoltage(), boost.getChargeCurrent(),
                                            chargingStateCode(boost.getChargingState()), boost.getControllerTemperature());
                                    break;
                                case 11:
                                    payload = payloadEncoder.encodeBoostFailures(failureMask(boost.getFailures()));
                                    break;
                                case 12:
                                    {
                                        int voltageType = boost.getVoltageType();
                                        int voltageSetting = boost.getVoltageSetting();
                                        payload = payloadEncoder.encodeBoostVoltageType(voltageType, voltageSetting);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        } else {
                            payload = payloadEncoder.encodeTimestamp(boost.getTimestamp());
                        }
                    } else {
                        payload = payloadEncoder.encodeSignalLevel(boost.getSignalLevel());
                    }
                    if (payload != null) {
                        enqueue(client, notification(client, characteristic, packetBuilder.buildReadResponse(handle, attribute, payload)));
                        return;
                    }
                    break;
                }
            case Switcher:
                {
                    // Switcher reads answer 3, 5, 10 (channel states) and 11 (schedule).
                    SwitcherStatus status = (SwitcherStatus) ClientConnection.switchersOf(client).get(target.getId());
                    if (status == null) {
                        break;
                    }
                    if (attribute != 3) {
                        if (attribute != 5) {
                            if (attribute != 10) {
                                if (attribute == 11) {
                                    payload = payloadEncoder.encodeSwitcherSchedule(status.getSchedule());
                                }
                            } else {
                                payload = payloadEncoder.encodeSwitcherState(status.getState());
                            }
                        } else {
                            payload = payloadEncoder.encodeTimestamp(status.getTimestamp());
                        }
                    } else {
                        payload = payloadEncoder.encodeSignalLevel(status.getSignalLevel());
                    }
                    if (payload != null) {
                        enqueue(client, notification(client, characteristic, packetBuilder.buildReadResponse(handle, attribute, payload)));
                        return;
                    }
                    break;
                }
            default:
                break;
        }
        // Reached alike for unknown categories, uncached devices and unanswered attributes. The
        // error packet carries only the handle, not the attribute.
        sendError(client, characteristic, handle);
    }

    /**
     * Supplier target for createPeldevikBoost's orElseThrow, so the exception is built only when
     * boost data is absent.
     */
    private static IllegalStateException missingSettings(String id) {
        return new IllegalStateException("Settings are missing for: " + id);
    }

    /**
     * Same per-client loop as syncPeldevikControllers, for the Peldevik and BlackPeldevik
     * snapshots.
     */
    private void syncPeldevikStates(HostedDevice device) {
        Preconditions.checkArgument(device.getCategory() == DeviceCategory.PeldevikController);
        for (ClientConnection client : (Collection<ClientConnection>) getClients()) {
            syncPeldevikControllerState(client, device);
        }
    }

    static void dispatchWrite(BleGattServer server, BluetoothDevice device, byte handle, byte attribute,
            ByteBuffer buffer) {
        server.handleWriteRequest(device, handle, attribute, buffer);
    }

    /**
     * An unknown handle is logged and dropped. A known one adds the attribute bytes to the
     * client's set for that device id. No reply or current value is sent, so the client sees
     * values only on the next change or by reading.
     */
    private void handleSubscribe(BluetoothDevice device, byte handle, byte[] attributes) {
        Optional optional = deviceTable.find(handle);
        if (optional.isEmpty()) {
            Timber.tag("ble_server").e("[%s] Requested subscribe to missing device: %d", device.getAddress(), handle);
            return;
        }
        Device target = (Device) optional.get();
        findClient(device).ifPresent(client -> subscribe(target, attributes, device, (ClientConnection) client));
    }

    private void notifyBoostAttributes(ClientConnection client, HostedDevice device, DeviceStatus status) {
        sendBoostAttributes(client, device, status, DeviceStatus.ChangedField.ALL);
    }

    /**
     * Builds the snapshot from settings and controller data and stores it in the client's Peldevik
     * cache before returning. Callers that need the old value must read the cache before calling
     * this.
     */
    private EnergyStatus createPeldevikState(ClientConnection client, HostedDevice device) {
        String id = device.getId();
        ControllerInfoError settings = (ControllerInfoError) peldevikConfigStore.getSettings(id);
        Optional optional = peldevikRepository.findPeldevikData(id);
        if (optional.isEmpty()) {
            throw new IllegalStateException("Device is missing: " + id);
        }
        EnergyStatus status = createEnergyStatus(settings, (PeldevikControllerSettings) optional.get());
        ClientConnection.moonraysOf(client).put(id, status);
        return status;
    }

    static void updateServiceNotification(BleGattServer server) {
        server.updateSubscriptionHold();
    }

    /**
     * Drops the whole subscription entry for the device, whatever attributes it held.
     */
    private void handleUnsubscribe(BluetoothDevice device, byte handle) {
        Optional optional = deviceTable.find(handle);
        if (optional.isEmpty()) {
            Timber.tag("ble_server").e("[%s] Requested unsubscribe from missing device: %d", device.getAddress(), handle);
            return;
        }
        Device target = (Device) optional.get();
        findClient(device).ifPresent(client -> unsubscribeAll(target, device, (ClientConnection) client));
    }

    private void notifyBoostAttributesSet(ClientConnection client, HostedDevice device, DeviceStatus status,
            Set changed) {
        sendBoostAttributes(client, device, status, changed);
    }

    /**
     * Combines the switcher settings with the controller's switcher list, then overwrites the
     * client's cached snapshot.
     */
    private SwitcherStatus createSwitcherState(ClientConnection client, SwitcherController controller) {
        String id = controller.getId();
        SwitcherStatus status = createSwitcherStatus(switcherConfigStore.getSettings(id), controller.getSwitchers());
        ClientConnection.switchersOf(client).put(id, status);
        return status;
    }

    static void refreshDeviceNames(BleGattServer server) {
        server.broadcastDevicesChanged();
    }

    private void handleUnsubscribeAttributes(BluetoothDevice device, byte handle, byte[] attributes) {
        Optional optional = deviceTable.find(handle);
        if (optional.isEmpty()) {
            Timber.tag("ble_server").e("[%s] Requested unsubscribe from missing device: %d", device.getAddress(), handle);
            return;
        }
        Device target = (Device) optional.get();
        findClient(device).ifPresent(client -> unsubscribe(target, attributes, device, (ClientConnection) client));
    }

    private void notifyPeldevikVoltage(ClientConnection client, HostedDevice device, EnergyStatus status) {
        sendPeldevikAttributes(client, device, status, EnergyStatus.ChangedField.ALL);
    }

    /**
     * Builds and caches only; nothing is notified. A controller no longer in the repository is
     * skipped without error.
     */
    private void syncSwitcher(ClientConnection client, HostedDevice device) {
        Preconditions.checkArgument(device.getCategory() == DeviceCategory.Switcher);
        switcherRepository.findSwitcherController(device.getId())
                .ifPresent(controller -> syncSwitcherState(client, (SwitcherController) controller));
    }

    static void applyPeldevikController(BleGattServer server, String id) {
        server.handleControllerChange(id);
    }

    /**
     * Resolves the handle, response characteristic and client as the read path does, then hands
     * the body to a decoder chosen by category. Batteries and voltmeters share the
     * acknowledge-and-refresh path, and any other category gets the error reply at once.
     */
    private void handleWriteRequest(BluetoothDevice device, byte handle, byte attribute, ByteBuffer buffer) {
        Optional optional = deviceTable.find(handle);
        if (optional.isEmpty()) {
            Timber.tag("ble_server").e("[%s] Requested write of missing device: %d", device.getAddress(), handle);
            return;
        }
        Device target = (Device) optional.get();
        UUID service = GattUuids.SERVICE_DEVICES;
        UUID response = GattUuids.CHAR_DEVICE_RESPONSE;
        Optional characteristicOptional = findClientCharacteristic(device, service, response);
        if (characteristicOptional.isEmpty()) {
            Timber.tag("ble_server").e("[%s] GATT service/characteristic is undefined: %s", device.getAddress(), response);
            return;
        }
        Optional clientOptional = findClient(device);
        if (clientOptional.isEmpty()) {
            Timber.tag("ble_server").e("[%s] Client is not found", device.getAddress());
            return;
        }
        ClientConnection client = (ClientConnection) clientOptional.get();
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) characteristicOptional.get();
        switch (target.getCategory()) {
            case Battery:
            case Voltmeter:
                handleSensorWrite(client, characteristic, target, handle, attribute, buffer);
                break;
            case PeldevikController:
                handlePeldevikWrite(client, characteristic, target, handle, attribute, buffer);
                break;
            case Switcher:
                handleSwitcherWrite(client, characteristic, target, handle, attribute, buffer);
                break;
            default:
                sendError(client, characteristic, handle);
                break;
        }
    }

    private void notifyPeldevikAttributes(ClientConnection client, HostedDevice device, EnergyStatus status,
            Set changed) {
        sendPeldevikAttributes(client, device, status, changed);
    }

    /**
     * Same order as the other update methods: read the cached snapshot, rebuild and store, then
     * diff. With no earlier snapshot every field is sent, and an empty diff posts nothing.
     */
    private void updateSwitcherState(ClientConnection client, SwitcherController controller) {
        String id = controller.getId();
        SwitcherStatus previous = (SwitcherStatus) ClientConnection.switchersOf(client).get(id);
        SwitcherStatus current = createSwitcherState(client, controller);
        Runnable runnable;
        if (previous == null) {
            runnable = () -> notifySwitcherAttributes(client, controller, current);
        } else {
            Set changed = previous.diff(current);
            if (changed.isEmpty()) {
                return;
            }
            runnable = () -> notifySwitcherAttributesSet(client, controller, current, changed);
        }
        runOnServerThread(runnable);
    }

    static void applyVoltmeterUpdate(BleGattServer server, String id) {
        server.handleVoltmeterChange(id);
    }

    /**
     * A decoded write does not change the device directly. On ack, a refresh is scheduled on
     * mainScheduler; it asks the device's session to refresh and then acks the client. A body that
     * decodeAck rejects gets the error reply right away.
     */
    private void handleSensorWrite(ClientConnection client, BluetoothGattCharacteristic characteristic, Device target,
            byte handle, byte attribute, ByteBuffer buffer) {
        AckDecoder.AckListener callback = new AckDecoder.AckListener() {
            private void refresh(ClientConnection connection, BluetoothGattCharacteristic gattCharacteristic,
                    byte requestHandle, byte requestAttribute, Device device) {
                BleGattServer.dispatchRefresh(BleGattServer.this, connection, gattCharacteristic, requestHandle,
                        requestAttribute, device);
            }

            @Override
            public void onAck(byte requestHandle) {
                // The ack uses the handle passed to the callback, while the attribute and target
                // come from the original write.
                BleGattServer.getMainScheduler(BleGattServer.this)
                        .scheduleDirect(() -> refresh(client, characteristic, requestHandle, attribute, target));
            }
        };
        if (!requestParser.decodeAck(handle, attribute, buffer, callback)) {
            sendError(client, characteristic, handle);
        }
    }

    /**
     * Builds and caches without notifying. syncAllDevices uses this to seed the cache so later
     * changes can be diffed.
     */
    private void syncSwitcherState(ClientConnection client, SwitcherController controller) {
        createSwitcherState(client, controller);
    }

    /**
     * One rebuild and diff per connected client, each against that client's own cache.
     */
    private void updateSwitchers(SwitcherController controller) {
        for (ClientConnection client : (Collection<ClientConnection>) getClients()) {
            updateSwitcherState(client, controller);
        }
    }

    static void requestHubId(BleGattServer server, ClientConnection client) {
        server.sendHubId(client);
    }

    /**
     * A body that decodeFlag rejects gets the error reply. An accepted body goes to ValueCallback2
     * together with the target, client, characteristic and attribute.
     */
    private void handlePeldevikWrite(ClientConnection client, BluetoothGattCharacteristic characteristic, Device target,
            byte handle, byte attribute, ByteBuffer buffer) {
        ValueCallback2 callback = new ValueCallback2(this, target, client, characteristic, attribute);
        if (!requestParser.decodeFlag(handle, attribute, buffer, callback)) {
            sendError(client, characteristic, handle);
        }
    }

    private void notifySwitcherAttributes(ClientConnection client, SwitcherController controller,
            SwitcherStatus status) {
        sendSwitcherAttributes(client, controller, status, SwitcherStatus.ChangedField.ALL);
    }

    /**
     * Overwrites the client's cached voltmeter snapshot with one built from the voltmeter's
     * settings and the device itself.
     */
    private VoltmeterStatus createVoltmeterState(ClientConnection client, VoltmeterDevice voltmeter) {
        String id = voltmeter.getId();
        VoltmeterStatus status = createVoltmeterStatus(voltmeterConfigStore.getSettings(id), voltmeter);
        ClientConnection.voltmetersOf(client).put(id, status);
        return status;
    }

    /**
     * Forwards to shouldStop: true only while the server is started and the handle table holds no
     * device.
     */
    static boolean isStableConnection(BleGattServer server) {
        return server.shouldStop();
    }

    /**
     * A body that decodeLevel rejects gets the error reply. An accepted one goes to
     * SwitcherWriteCallback with the same context as the controller path.
     */
    private void handleSwitcherWrite(ClientConnection client, BluetoothGattCharacteristic characteristic,
            Device target, byte handle, byte attribute, ByteBuffer buffer) {
        SwitcherWriteCallback callback = new SwitcherWriteCallback(this, target, client, characteristic, attribute);
        if (!requestParser.decodeLevel(handle, attribute, buffer, callback)) {
            sendError(client, characteristic, handle);
        }
    }

    private void notifySwitcherAttributesSet(ClientConnection client, SwitcherController controller,
            SwitcherStatus status, Set changed) {
        sendSwitcherAttributes(client, controller, status, changed);
    }

    /**
     * Builds and caches only. A voltmeter no longer in the repository is skipped.
     */
    private void syncVoltmeter(ClientConnection client, HostedDevice device) {
        Preconditions.checkArgument(device.getCategory() == DeviceCategory.Voltmeter);
        voltmeterRepository.findVoltmeter(device.getId())
                .ifPresent(voltmeter -> refreshVoltmeterState(client, (VoltmeterDevice) voltmeter));
    }

    static void dispatchRefresh(BleGattServer server, ClientConnection client,
            BluetoothGattCharacteristic characteristic, byte handle, byte attribute, Device target) {
        server.requestRefresh(client, characteristic, handle, attribute, target);
    }

    /**
     * True if any registry session passes isSupported. start() and handleAdapterState check it, so
     * the server is not started with nothing to expose.
     */
    private boolean hasSupportedDevices() {
        return supportedDevices().findAny().isPresent();
    }

    /**
     * Build-and-cache counterpart of updateVoltmeterState, with no notification.
     */
    private void refreshVoltmeterState(ClientConnection client, VoltmeterDevice voltmeter) {
        createVoltmeterState(client, voltmeter);
    }

    /**
     * Captures the old snapshot before createVoltmeterState replaces it, then diffs. An empty diff
     * posts nothing.
     */
    private void updateVoltmeterState(ClientConnection client, VoltmeterDevice voltmeter) {
        String id = voltmeter.getId();
        VoltmeterStatus previous = (VoltmeterStatus) ClientConnection.voltmetersOf(client).get(id);
        VoltmeterStatus current = createVoltmeterState(client, voltmeter);
        Runnable runnable;
        if (previous == null) {
            runnable = () -> notifyVoltmeterAttributes(client, voltmeter, current);
        } else {
            Set changed = previous.diff(current);
            if (changed.isEmpty()) {
                return;
            }
            runnable = () -> notifyVoltmeterAttributesSet(client, voltmeter, current, changed);
        }
        runOnServerThread(runnable);
    }

    static void handleBatteryRecord(BleGattServer server, BatteryDevice battery) {
        server.updateBatteries(battery);
    }

    /**
     * Holds the subscription holder while at least one connected client has its subscribed flag
     * set, and releases it otherwise. It runs after disconnects, after real flag changes, on stop
     * and when the last device leaves the table.
     */
    private void updateSubscriptionHold() {
        if (getClients().stream().anyMatch(client -> ((ClientConnection) client).isSubscribed())) {
            subscriptionHolder.hold(BleGattServer.class);
        } else {
            subscriptionHolder.release(BleGattServer.class);
        }
    }

    private void notifyVoltmeterAttributes(ClientConnection client, VoltmeterDevice voltmeter,
            VoltmeterStatus status) {
        sendVoltmeterAttributes(client, voltmeter, status, VoltmeterStatus.Attribute.ALL);
    }

    /**
     * One rebuild and diff per connected client.
     */
    private void updateVoltmeters(VoltmeterDevice voltmeter) {
        for (ClientConnection client : (Collection<ClientConnection>) getClients()) {
            updateVoltmeterState(client, voltmeter);
        }
    }

    static void dispatchSubscriptionFlag(BleGattServer server, BluetoothDevice device, BooleanPayload payload) {
        server.updateSubscribedFlag(device, payload);
    }

    private static void logPeldevikToggleFailure(ClientConnection client, boolean on, PeldevikController controller,
            Throwable error) {
        Timber.tag("ble_server")
                .e("[%s] Failed to turn %s peldevik %s for client: %s", client.getDevice().getAddress(), on ? "on" : "off",
                controller.getId(), error.getMessage());
    }

    private void notifyVoltmeterAttributesSet(ClientConnection client, VoltmeterDevice voltmeter,
            VoltmeterStatus status, Set changed) {
        sendVoltmeterAttributes(client, voltmeter, status, changed);
    }

    static void dispatchSyncAll(BleGattServer server, ClientConnection client) {
        server.syncAllDevices(client);
    }

    /**
     * The failure was already logged by the preceding doOnError. This only sends the error reply
     * for the write's handle.
     */
    private void onPeldevikToggleError(ClientConnection client, BluetoothGattCharacteristic characteristic, byte handle,
            Throwable error) {
        sendError(client, characteristic, handle);
    }

    /**
     * Maps boost charge stages to codes 0 to 6 in the order listed; for example, MpptCharge gives
     * 2. Both the read and notification paths use it, so an unlisted stage throws in both.
     */
    private int chargingStateCode(ChargeStage stage) {
        switch (stage) {
            case NoCharge:
                return 0;
            case OpenCharge:
                return 1;
            case MpptCharge:
                return 2;
            case EqualizingCharge:
                return 3;
            case BoostCharge:
                return 4;
            case FloatCharge:
                return 5;
            case CurrentLimit:
                return 6;
            default:
                throw new IllegalArgumentException("Unknown charging state: " + stage);
        }
    }

    static void dispatchDeviceTable(BleGattServer server, ClientConnection client, int version) {
        server.sendDeviceTable(client, version);
    }

    /**
     * Runs on backgroundScheduler once the command completes. The ack echoes the handle and
     * attribute of the original write.
     */
    private void ackPeldevikToggle(byte handle, byte attribute, ClientConnection client,
            BluetoothGattCharacteristic characteristic) {
        enqueue(client, notification(client, characteristic, packetBuilder.buildAck(handle, attribute)));
    }

    /**
     * Posted to the server thread by the registry listener whenever a supported device is added or
     * removed.
     */
    private void broadcastDevicesChanged() {
        for (ClientConnection client : (Collection<ClientConnection>) getClients()) {
            sendDevicesChanged(client);
        }
    }

    static boolean isDeviceSupported(HostedDevice device) {
        return isSupported(device);
    }

    private static void logSwitcherToggleFailure(ClientConnection client, boolean on, Switcher switcher,
            Throwable error) {
        Timber.tag("ble_server")
                .e("[%s] Failed to turn %s switcher %s for client: %s", client.getDevice().getAddress(), on ? "on" : "off",
                switcher.getId(), error.getMessage());
    }

    /**
     * Uses the hub indication characteristic with encodeOn. sendHubIdChanged uses the same
     * characteristic with encodeOff, so the two events are told apart only by that encoding.
     */
    private void sendDevicesChanged(ClientConnection client) {
        BluetoothDevice device = client.getDevice();
        UUID service = GattUuids.SERVICE_HUB;
        UUID indication = GattUuids.CHAR_HUB_INDICATION;
        Optional optional = findClientCharacteristic(device, service, indication);
        if (optional.isEmpty()) {
            Timber.tag("ble_server").w("[%s] GATT service/characteristic is undefined: %s", client.getDevice().getAddress(), indication);
            return;
        }
        enqueue(client, notification(client, (BluetoothGattCharacteristic) optional.get(), statusEncoder.encodeOn()));
    }

    private void onSwitcherToggleError(ClientConnection client, BluetoothGattCharacteristic characteristic,
            byte handle, Throwable error) {
        sendError(client, characteristic, handle);
    }

    private void broadcastHubIdChanged() {
        for (ClientConnection client : (Collection<ClientConnection>) getClients()) {
            sendHubIdChanged(client);
        }
    }

    private void ackSwitcherToggle(byte handle, byte attribute, ClientConnection client,
            BluetoothGattCharacteristic characteristic) {
        enqueue(client, notification(client, characteristic, packetBuilder.buildAck(handle, attribute)));
    }

    private void sendHubIdChanged(ClientConnection client) {
        BluetoothDevice device = client.getDevice();
        UUID service = GattUuids.SERVICE_HUB;
        UUID indication = GattUuids.CHAR_HUB_INDICATION;
        Optional optional = findClientCharacteristic(device, service, indication);
        if (optional.isEmpty()) {
            Timber.tag("ble_server").w("[%s] GATT service/characteristic is undefined: %s", client.getDevice().getAddress(), indication);
            return;
        }
        enqueue(client, notification(client, (BluetoothGattCharacteristic) optional.get(), statusEncoder.encodeOff()));
    }

    /**
     * Turns one partition chunk back into a map. The entries come from a map, so toMap cannot meet
     * duplicate keys here.
     */
    private static Map entriesToMap(List entries) {
        return (Map) entries.stream()
                .collect(Collectors.toMap(entry -> ((Map.Entry) entry).getKey(), entry -> ((Map.Entry) entry).getValue()));
    }

    /**
     * Receives the adapter name reported by bluetoothLifecycle. If it differs from the configured
     * name, the adapter is renamed back and advertising restarted. reapplyDeviceName does nothing
     * while the server is stopped.
     */
    private void updateDeviceName(String name) {
        if (!Objects.equals(settingsStore.getDeviceName(), name)) {
            reapplyDeviceName();
        }
    }

    /**
     * Identity key and value functions passed to toMap. The read, changed and all variants behave
     * the same and differ only in where they are used.
     */
    private static Integer readIndexKey(Integer index) {
        return index;
    }

    /**
     * State 0 stops the server and detaches the name listener. Then, if supported devices exist
     * and canStart allows it, the name watch is armed and the server started. With no supported
     * devices, any state after the stop step is ignored.
     */
    private void handleAdapterState(int state) {
        if (state == 0) {
            bluetoothLifecycle.removeListener(deviceNameListener);
            stopServer();
        }
        if (!hasSupportedDevices()) {
            return;
        }
        if (canStart()) {
            watchAdapterName();
            startServer();
        }
    }

    static Integer allIndexValue(int[] banks, Integer index) {
        return banks[index.intValue()];
    }

    /**
     * Restarting advertising rebuilds the advertise data, which carries the hub id. Connected
     * clients are told through the hub indication only while the server runs.
     */
    private void onHubIdChanged() {
        reapplyDeviceName();
        if (isStarted()) {
            broadcastHubIdChanged();
        }
    }

    /**
     * The index must be valid for both arrays. changedBanks calls this only when the lengths
     * match.
     */
    static boolean bankChanged(int[] banks, int[] previous, int index) {
        return banks[index] != previous[index];
    }

    /**
     * The settings are cast to BoostSettings, so this is only reached for PeldevikBoost (see
     * handleControllerChange). Controllers not connected over Bluetooth are ignored.
     */
    private void handleBoostController(PeldevikController controller) {
        Preconditions.checkArgument(controller.getCategory() == DeviceCategory.PeldevikController);
        if (!isSupported(controller)) {
            return;
        }
        if (((ControllerInfo) peldevikConfigStore.getSettings(controller.getId())).getConnectionType()
                != ConnectionType.Bluetooth) {
            return;
        }
        syncPeldevikControllers(controller);
    }

    private static Integer changedIndexKey(Integer index) {
        return index;
    }

    /**
     * The settings are cast to PeldevikControllerSettings. Only Peldevik and BlackPeldevik reach
     * here.
     */
    private void handlePeldevikController(PeldevikController controller) {
        Preconditions.checkArgument(controller.getCategory() == DeviceCategory.PeldevikController);
        if (!isSupported(controller)) {
            return;
        }
        if (((ControllerInfoError) peldevikConfigStore.getSettings(controller.getId())).getConnectionType()
                != ConnectionType.Bluetooth) {
            return;
        }
        syncPeldevikStates(controller);
    }

    static Integer readIndexValue(int[] banks, Integer index) {
        return banks[index.intValue()];
    }

    /**
     * A missing controller or type is ignored. A type other than the three Peldevik types throws
     * IllegalArgumentException.
     */
    private void handleControllerChange(String id) {
        Optional controllerOptional = peldevikRepository.findController(id);
        if (controllerOptional.isEmpty()) {
            return;
        }
        Optional typeOptional = peldevikRepository.findType(id);
        if (typeOptional.isEmpty()) {
            return;
        }
        PhysicalDeviceType type = (PhysicalDeviceType) typeOptional.get();
        PeldevikController controller = (PeldevikController) controllerOptional.get();
        switch (type) {
            case Peldevik:
            case BlackPeldevik:
                handlePeldevikController(controller);
                break;
            case PeldevikBoost:
                handleBoostController(controller);
                break;
            default:
                throw new IllegalArgumentException("Unknown Peldevik controller: " + id);
        }
    }

    private static Integer allIndexKey(Integer index) {
        return index;
    }

    /**
     * Unlike the voltmeter and Peldevik paths, this also requires that the controller is already in
     * the device table. Switchers not yet added get no update.
     */
    private void handleSwitcherChange(String id) {
        Optional optional = switcherRepository.findSwitcherController(id);
        if (optional.isEmpty()) {
            return;
        }
        SwitcherController controller = (SwitcherController) optional.get();
        if (!isSupported(controller)) {
            return;
        }
        if (switcherConfigStore.getSettings(controller.getId()).getConnectionType() != ConnectionType.Bluetooth) {
            return;
        }
        if (!deviceTable.contains(controller)) {
            return;
        }
        updateSwitchers(controller);
    }

    private static Integer changedIndexValue(int[] banks, Integer index) {
        return banks[index.intValue()];
    }

    /**
     * Ignores unknown ids, unsupported types and voltmeters on non-Bluetooth links before diffing
     * for every connected client.
     */
    private void handleVoltmeterChange(String id) {
        Optional optional = voltmeterRepository.findVoltmeter(id);
        if (optional.isEmpty()) {
            return;
        }
        VoltmeterDevice voltmeter = (VoltmeterDevice) optional.get();
        if (!isSupported(voltmeter)) {
            return;
        }
        if (voltmeterConfigStore.getSettings(voltmeter.getId()).getConnectionType() != ConnectionType.Bluetooth) {
            return;
        }
        updateVoltmeters(voltmeter);
    }

    /**
     * Read-path encoder. The notification path's encodeBankVoltages uses peldevikPayloadBuilder
     * instead. Both pass the full bank count with a map that may hold only some banks.
     */
    private byte[] encodeReadBankVoltages(int[] banks, Map map) {
        return payloadEncoder.encodeBankVoltages(banks.length, map);
    }

    /**
     * ORs one bit per fault, from BatteryLow 0x1 up to UnknownError15 0x2000. For example,
     * BatteryLow and LoadShort give 1 | 8 = 9. An empty list gives 0, and a repeated fault sets
     * the same bit again, leaving the mask unchanged.
     */
    private int failureMask(List failures) {
        int mask = 0;
        if (failures.isEmpty()) {
            return 0;
        }
        for (FaultCode failure : (List<FaultCode>) failures) {
            mask = addFailureBit(mask, failure);
        }
        return mask;
    }

    private byte[] wrapReadResponse(byte handle, byte attribute, byte[] payload) {
        return packetBuilder.buildReadResponse(handle, attribute, payload);
    }

    /**
     * Sends the hub id as text on the hub notify characteristic. With no hub id stored, the
     * payload carries null.
     */
    private void sendHubId(ClientConnection client) {
        BluetoothDevice device = client.getDevice();
        UUID service = GattUuids.SERVICE_HUB;
        UUID notify = GattUuids.CHAR_HUB_NOTIFY;
        Optional optional = findClientCharacteristic(device, service, notify);
        if (optional.isEmpty()) {
            Timber.tag("ble_server").w("[%s] GATT service/characteristic is undefined: %s", client.getDevice().getAddress(), notify);
            return;
        }
        TextPayload payload = new TextPayload(
                (String) settingsStore.findHubId().map(remoteId -> ((HubRemoteId) remoteId).getId()).orElse(null));
        enqueue(client, notification(client, (BluetoothGattCharacteristic) optional.get(), statusEncoder.encodeText(payload)));
    }

    private void sendNotificationPacket(ClientConnection client, BluetoothGattCharacteristic characteristic,
            byte[] packet) {
        enqueue(client, notification(client, characteristic, packet));
    }

    /**
     * Advertising stops first so applyDeviceName can start it again under the new name. While the
     * server is stopped nothing happens, since onServerStarted applies the name when it next
     * starts.
     */
    private void reapplyDeviceName() {
        if (isStarted()) {
            stopAdvertising();
            applyDeviceName();
        }
    }

    /**
     * Map.compute callback. A missing entry gets a new concurrent set, then the attribute bytes
     * are added. For example, {1} plus [1, 5] gives {1, 5}, because duplicates collapse.
     */
    private static Set addSubscriptions(byte[] attributes, String id, Set subscribed) {
        if (subscribed == null) {
            subscribed = Sets.newConcurrentHashSet();
        }
        subscribed.addAll(Bytes.asList(attributes));
        return subscribed;
    }

    private void refreshAdvertisingIfStarted() {
        if (isStarted()) {
            refreshAdvertising();
        }
    }

    /**
     * The two checks are independent. The category must be one of four and the descriptor type one
     * of seven, and no type is tied to a particular category.
     */
    private static boolean isSupported(HostedDevice device) {
        if (!DeviceCategories.isAnyCategory(device, DeviceCategory.Battery, DeviceCategory.Voltmeter, DeviceCategory.Switcher,
                DeviceCategory.PeldevikController)) {
            return false;
        }
        if (!PhysicalDeviceTypes.hasAnyType(device.getDescriptor(), PhysicalDeviceType.ValbeVex,
                PhysicalDeviceType.SmartLiBms, PhysicalDeviceType.Voltmeter, PhysicalDeviceType.SmartSwitcher,
                PhysicalDeviceType.Peldevik, PhysicalDeviceType.BlackPeldevik, PhysicalDeviceType.PeldevikBoost)) {
            return false;
        }
        return true;
    }

    /**
     * compute on the concurrent map makes the read-modify-write atomic per device id, so two
     * subscribes for one device at the same time do not lose each other's attributes.
     */
    private static void subscribe(Device target, byte[] attributes, BluetoothDevice device, ClientConnection client) {
        Set subscribed = (Set) ClientConnection.subscriptionsOf(client).compute(target.getId(), (id, current) -> addSubscriptions(attributes, (String) id, (Set) current));
        Timber.tag("ble_server").v("[%s] Subscribed to device=%s attributes=%s", device.getAddress(), target.getId(), subscribed);
    }

    /**
     * Any fault outside the fourteen listed throws IllegalArgumentException, which aborts the
     * whole mask and the packet being built with it.
     */
    private int addFailureBit(int mask, FaultCode failure) {
        switch (failure) {
            case BatteryLow:
                return mask | 1;
            case BatteryOver:
                return mask | 2;
            case BatteryLowAlarm:
                return mask | 4;
            case LoadShort:
                return mask | 8;
            case LoadAbsent:
                return mask | 0x10;
            case HighControllerTemp:
                return mask | 0x20;
            case HighBatteryTemp:
                return mask | 0x40;
            case OverInput:
                return mask | 0x80;
            case PanelShort:
                return mask | 0x100;
            case PanelOverVolt:
                return mask | 0x200;
            case PanelPolarity:
                return mask | 0x400;
            case BatteryPolarity:
                return mask | 0x800;
            case UnknownError14:
                return mask | 0x1000;
            case UnknownError15:
                return mask | 0x2000;
            default:
                throw new IllegalArgumentException("Unknown Peldevik Boost error: " + failure.name());
        }
    }

    /**
     * Requires adapter state 1 and neither server feature flag set. Every startServer call in this
     * class sits behind this check.
     */
    private boolean canStart() {
        return adapterStateSource.getState() == 1 && !featureFlags.isServerDisabled()
                && !featureFlags.isServerSuspended();
    }

    /**
     * Removes the entry outright, without going through compute, so whatever attributes were held
     * go with it.
     */
    private static void unsubscribeAll(Device target, BluetoothDevice device, ClientConnection client) {
        ClientConnection.subscriptionsOf(client).remove(target.getId());
        Timber.tag("ble_server").v("[%s] Unsubscribed from device=%s", device.getAddress(), target.getId());
    }

    /**
     * Compares with the default adapter's current name. Objects.equals treats two nulls as equal.
     */
    private static boolean isNameDifferent(String name) {
        return !Objects.equals(BluetoothAdapter.getDefaultAdapter().getName(), name);
    }

    /**
     * The command is subscribed on mainScheduler and its results are observed on
     * backgroundScheduler. doOnComplete sits before onErrorComplete, so a failed command gets only
     * the log and the error reply, never an ack. onErrorComplete turns the error into completion,
     * so the bare subscribe() has no error to pass on to the global handler.
     */
    private void togglePeldevik(ClientConnection client, BluetoothGattCharacteristic characteristic, byte handle,
            byte attribute, PeldevikController controller, boolean on) {
        sessionRegistry.commands().peldevik(controller).setLoad(on).subscribeOn(mainScheduler).observeOn(backgroundScheduler)
                .doOnError(error -> logPeldevikToggleFailure(client, on, controller, (Throwable) error))
                .doOnError(error -> onPeldevikToggleError(client, characteristic, handle, (Throwable) error))
                .doOnComplete(() -> ackPeldevikToggle(handle, attribute, client, characteristic)).onErrorComplete().subscribe();
    }

    /**
     * Returning null from compute removes the id from the map, so an emptied set does not linger.
     * For example, {1, 2} minus [2] leaves {1}, and then minus [1] removes the entry. Bytes the
     * client never subscribed to are ignored.
     */
    static Set removeSubscriptions(byte[] attributes, String id, Set subscribed) {
        if (subscribed == null) {
            return null;
        }
        for (byte attribute : attributes) {
            subscribed.remove(attribute);
        }
        if (subscribed.isEmpty()) {
            return null;
        }
        return subscribed;
    }

    /**
     * True only while started with an empty table. The registry listener uses it to stop the
     * server after the last device leaves.
     */
    private boolean shouldStop() {
        return isStarted() && !deviceTable.hasDevices();
    }

    /**
     * This is built the same way as togglePeldevik, with the switcher's log message.
     */
    private void toggleSwitcher(ClientConnection client, BluetoothGattCharacteristic characteristic, byte handle,
            byte attribute, Switcher switcher, boolean on) {
        sessionRegistry.commands().switcher(switcher).setEnabled(on).subscribeOn(mainScheduler).observeOn(backgroundScheduler)
                .doOnError(error -> logSwitcherToggleFailure(client, on, switcher, (Throwable) error))
                .doOnError(error -> onSwitcherToggleError(client, characteristic, handle, (Throwable) error))
                .doOnComplete(() -> ackSwitcherToggle(handle, attribute, client, characteristic)).onErrorComplete().subscribe();
    }

    /**
     * The log distinguishes a partial unsubscribe from a full one by whether compute left an entry
     * behind.
     */
    private static void unsubscribe(Device target, byte[] attributes, BluetoothDevice device, ClientConnection client) {
        Set subscribed = (Set) ClientConnection.subscriptionsOf(client).compute(target.getId(), (id, current) -> removeSubscriptions(attributes, (String) id, (Set) current));
        if (subscribed != null) {
            Timber.tag("ble_server")
                    .v("[%s] Remain subscribed to device=%s attributes=%s", device.getAddress(), target.getId(), subscribed);
        } else {
            Timber.tag("ble_server").v("[%s] Unsubscribed from device=%s", device.getAddress(), target.getId());
        }
    }

    // Listens for adapter name changes during the next five seconds.
    private void watchAdapterName() {
        // The listener is attached when the timer is subscribed and detached on its single tick.
        // Adapter-off and stop() detach it as well. Each call adds another timer to
        // subscriptionBag.
        subscriptionBag.add(Observable.timer(5L, TimeUnit.SECONDS).subscribeOn(mainScheduler)
                .doOnSubscribe(disposable -> onNameWatchStarted((Disposable) disposable))
                .subscribe(tick -> onNameWatchFinished((Long) tick)));
    }

    /**
     * Response carries read replies, acks and errors; events carries change notifications; request
     * receives the client writes that registerDeviceRequests routes.
     */
    private BluetoothGattService createDeviceService() {
        return GattUtils.createService(GattUuids.SERVICE_DEVICES,
                GattUtils.createCharacteristic(GattUuids.CHAR_DEVICE_RESPONSE, 18, 1, null),
                GattUtils.createCharacteristic(GattUuids.CHAR_DEVICE_EVENTS, 16, 0, null),
                GattUtils.createCharacteristic(GattUuids.CHAR_DEVICE_REQUEST, 8, 16, null));
    }

    /**
     * The hub id string goes into the advertisement as UTF-8 service data, so its byte length adds
     * to the advertised payload.
     */
    static void addHubIdData(AdvertiseData.Builder builder, HubRemoteId remoteId) {
        builder.addServiceData(GattUuids.SERVICE_DATA_HUB_ID, remoteId.getId().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Virtual devices and containers get no refresh and no ack. A hosted device gets a refresh
     * command chosen by category and type, then an ack posted on the server thread.
     */
    private void requestRefresh(ClientConnection client, BluetoothGattCharacteristic characteristic, byte handle,
            byte attribute, Device target) {
        target.accept(new DefaultDeviceVisitor() {
            private void sendAck(byte ackHandle, byte ackAttribute, ClientConnection connection,
                    BluetoothGattCharacteristic gattCharacteristic) {
                byte[] packet = BleGattServer.getPacketBuilder(BleGattServer.this).buildAck(ackHandle, ackAttribute);
                BleGattServer server = BleGattServer.this;
                server.enqueue(connection, server.notification(connection, gattCharacteristic, packet));
            }

            @Override
            public void visitVirtual(VirtualDevice device) {}

            @Override
            public void visitContainer(DeviceContainer container) {}

            @Override
            public void visitHostedDevice(HostedDevice device) {
                switch (device.getCategory()) {
                    case Battery:
                        // Battery types other than ValbeVex and SmartLiBms get no refresh, but
                        // still get the ack below.
                        switch (device.getDescriptor().getType()) {
                            case ValbeVex:
                                BleGattServer.getSessionRegistry(BleGattServer.this).commands().battery(device).refresh();
                                break;
                            case SmartLiBms:
                                BleGattServer.getSessionRegistry(BleGattServer.this).commands().liBms(device).refresh();
                                break;
                            default:
                                break;
                        }
                        break;
                    case Voltmeter:
                        BleGattServer.getSessionRegistry(BleGattServer.this).commands().voltmeter(device).refresh();
                        break;
                    case PeldevikController:
                        {
                            PhysicalDeviceType type = device.getDescriptor().getType();
                            // Controller types other than the three Peldevik types get no refresh,
                            // but are still acked.
                            if (type != PhysicalDeviceType.Peldevik && type != PhysicalDeviceType.BlackPeldevik) {
                                if (type == PhysicalDeviceType.PeldevikBoost) {
                                    BleGattServer.getSessionRegistry(BleGattServer.this).commands().peldevikBoost(device).refresh();
                                }
                                break;
                            }
                            BleGattServer.getSessionRegistry(BleGattServer.this).commands().peldevik(device).refresh();
                            break;
                        }
                    case Switcher:
                        BleGattServer.getSessionRegistry(BleGattServer.this).commands().switcher(device).refresh();
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + target.getCategory());
                }
                // The ack follows as soon as the refresh call returns, whatever the refreshed
                // values turn out to be.
                BleGattServer.this.runOnServerThread(() -> sendAck(handle, attribute, client, characteristic));
            }
        });
    }

    // Bank voltages are sent in chunks of five entries per packet.
    private Stream partitionBanks(Map banks) {
        // For example, 7 entries give chunks of 5 and 2. An empty map gives an empty stream, so
        // callers send no packet at all.
        if (banks.isEmpty()) {
            return Stream.empty();
        }
        return StreamSupport.stream((Iterables.partition(banks.entrySet(), 5)).spliterator(), false)
                .map(chunk -> entriesToMap((List) chunk));
    }

    /**
     * Every write to the device request characteristic goes through handleDeviceRequest, which
     * looks up the client and validates the bytes.
     */
    private void registerDeviceRequests(BluetoothGattCharacteristic characteristic) {
        onWrite(characteristic).setListener((device, value) -> handleDeviceRequest(device, value));
    }

    /**
     * Type codes in the device table: battery 32, voltmeter 33, controller 34, switcher 35. Any
     * other category throws.
     */
    private static int deviceTypeCode(Device device) {
        int code;
        switch (device.getCategory()) {
            case Battery:
                code = 32;
                break;
            case Voltmeter:
                code = 33;
                break;
            case PeldevikController:
                code = 34;
                break;
            case Switcher:
                code = 35;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + device.getCategory());
        }
        return code;
    }

    /**
     * Only fetches the characteristic's handler. Unlike the control and request characteristics,
     * no listener is set on it here.
     */
    private static void registerNameCharacteristic(BleGattServer server, BluetoothGattCharacteristic characteristic) {
        server.onWrite(characteristic);
    }

    /**
     * Virtual devices use their id and hosted devices their descriptor MAC. Non-hex characters are
     * stripped and at most 12 remain; for example, "x1-f2" becomes "1f2". A device with neither
     * gives an empty string.
     */
    private static String deviceAddress(Device device) {
        class AddressVisitor extends DefaultDeviceVisitor {
            public String address;

            @Override
            public void visitVirtual(VirtualDevice virtualDevice) {
                address = virtualDevice.getId();
            }

            @Override
            public void visitContainer(DeviceContainer container) {}

            @Override
            public void visitHostedDevice(HostedDevice hosted) {
                address = hosted.getDescriptor().getMacAddress();
            }
        }
        AddressVisitor visitor = new AddressVisitor();
        device.accept(visitor);
        String hex = visitor.address != null ? visitor.address.replaceAll("[^0-9a-fA-F]", "") : "";
        return hex.substring(0, Math.min(12, hex.length()));
    }

    /**
     * A missing state of charge becomes 0, and all four low-temperature limits are null when no
     * thresholds exist. An empty bank array becomes null so later code can test for no banks.
     * Otherwise the array is copied so the snapshot does not share it with the reading.
     */
    private BatteryStatus createBatteryStatus(StatsSource reading, ThermalThresholds lowTemperatures) {
        SignalStrength kind = reading.getKind();
        int stateOfCharge = reading.getStateOfCharge().orElse(0);
        int voltage = reading.getVoltage();
        int amperage = reading.getAmperage();
        Temperature temperature = reading.getReading();
        int ratio = MathUtils.absoluteDifference(reading.getCapacityRemaining(), reading.getCapacityFullCharge());
        int capacityDesigned = reading.getCapacityDesigned();
        int capacityRemaining = reading.getCapacityRemaining();
        int cycles = reading.getCycles();
        int remainingTime = reading.getRemainingTime();
        boolean primaryFlag = reading.isPrimaryFlag();
        boolean secondaryFlag = reading.isSecondaryFlag();
        Temperature lowChargeLimit = lowTemperatures != null ? lowTemperatures.getLowChargeLimit() : null;
        Temperature lowChargeRelease = lowTemperatures != null ? lowTemperatures.getLowChargeRelease() : null;
        Temperature lowDischargeLimit;
        if (lowTemperatures != null) {
            lowDischargeLimit = lowTemperatures.getLowDischargeLimit();
        } else {
            lowDischargeLimit = null;
        }
        Temperature lowDischargeRelease = lowTemperatures != null ? lowTemperatures.getLowDischargeRelease() : null;
        int[] banks;
        if (reading.getBankVoltages().length == 0) {
            banks = null;
        } else {
            banks = Arrays.copyOf(reading.getBankVoltages(), reading.getBankVoltages().length);
        }
        return BatteryStatus.create(kind, stateOfCharge, voltage, amperage, temperature, ratio, capacityDesigned,
                capacityRemaining, cycles, remainingTime, primaryFlag, secondaryFlag, lowChargeLimit, lowChargeRelease,
                lowDischargeLimit, lowDischargeRelease, banks, reading.getTimestamp());
    }

    /**
     * When value.getValue() is null, nothing is decoded.
     */
    private void handleControlWrite(BluetoothDevice device, Data value) {
        if (value.getValue() == null) {
            return;
        }
        // ConnectionCallback receives the decoded hub control messages together with the sending
        // device.
        messageDecoder.decode(value.getValue(), new ConnectionCallback(this, device));
    }

    /**
     * Sends one notification per subscribed attribute byte that covers a changed field, and
     * removes every field a packet carried from pending. Several packets share fields: state of
     * charge and voltage go out with flags, remaining capacity or remaining time, so later blocks
     * skip what earlier ones sent. A client with no subscription for the device gets nothing.
     */
    private void notifyBatteryAttributes(ClientConnection client, HostedDevice device, BatteryStatus status,
            BatteryStatus previous, Set changed) {
        Preconditions.checkArgument(!changed.isEmpty());
        Set subscribed = (Set) client.getSubscriptions().get(device.getId());
        if (subscribed != null && !subscribed.isEmpty()) {
            BluetoothDevice bluetoothDevice = client.getDevice();
            UUID service = GattUuids.SERVICE_DEVICES;
            UUID events = GattUuids.CHAR_DEVICE_EVENTS;
            Optional optional = findClientCharacteristic(bluetoothDevice, service, events);
            if (optional.isEmpty()) {
                Timber.tag("ble_server").w("[%s] GATT service/characteristic is undefined: %s", client.getDevice().getAddress(), events);
                return;
            }
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) optional.get();
            byte handle = lookupHandle(device);
            Set pending = new HashSet<>(changed);
            if (!pending.isEmpty()) {
                // Signal level and timestamp use attribute bytes -1 and -2. The byte casts matter,
                // because the set holds Byte values and an Integer would never match.
                BatteryStatus.BatteryField attribute = BatteryStatus.BatteryField.SignalLevel;
                if (pending.contains(attribute) && subscribed.contains((byte) -1)) {
                    byte[] payload = peldevikPayloadBuilder.encodeSignalLevel(status.getSignalLevel());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) -1, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                BatteryStatus.BatteryField attribute = BatteryStatus.BatteryField.Timestamp;
                if (pending.contains(attribute) && subscribed.contains((byte) -2)) {
                    byte[] payload = peldevikPayloadBuilder.encodeTimestamp(status.getTimestamp());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) -2, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                BatteryStatus.BatteryField attribute = BatteryStatus.BatteryField.Temperature;
                if (pending.contains(attribute) && subscribed.contains((byte) 5)) {
                    byte[] payload = peldevikPayloadBuilder.encodeTemperature(status.getTemperature());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 5, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                // The field leaves pending even when a limit is null and nothing is sent, so that
                // case is not logged as missed.
                BatteryStatus.BatteryField attribute = BatteryStatus.BatteryField.LowTemperature;
                if (pending.contains(attribute) && subscribed.contains((byte) 6)) {
                    if (status.getLowChargeLimit() != null && status.getLowChargeRelease() != null
                            && status.getLowDischargeLimit() != null && status.getLowDischargeRelease() != null) {
                        byte[] payload = peldevikPayloadBuilder.encodeTemperatureLimits(status.getLowChargeLimit(),
                                status.getLowChargeRelease(), status.getLowDischargeLimit(),
                                status.getLowDischargeRelease());
                        enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 6, payload)));
                    }
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                BatteryStatus.BatteryField attribute = BatteryStatus.BatteryField.BankVoltages;
                // Only banks whose value changed are sent, in chunks of five. With no previous
                // snapshot, or a different bank count, every bank is sent. For example, [10, 11,
                // 12] after [10, 9, 12] sends one chunk holding index 1 with 11. Null banks send
                // an empty map with count 0.
                if (pending.contains(attribute) && subscribed.contains((byte) 7)) {
                    int[] banks = status.getBankVoltages();
                    int[] previousBanks = previous != null ? previous.getBankVoltages() : null;
                    if (banks != null) {
                        partitionBanks(changedBanks(banks, previousBanks))
                                .map(map -> encodeBankVoltages(banks, (Map) map))
                                .map(bytes -> buildBankNotification(handle, (byte[]) bytes))
                                .forEach(bytes -> sendNotificationPacket(client, characteristic, (byte[]) bytes));
                    } else {
                        byte[] payload = peldevikPayloadBuilder.encodeBankVoltages(0, Collections.emptyMap());
                        enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 7, payload)));
                    }
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                BatteryStatus.BatteryField attribute = BatteryStatus.BatteryField.Flags;
                if (pending.contains(attribute) && subscribed.contains((byte) 1)) {
                    byte[] payload = peldevikPayloadBuilder.encodeFlags(status.getStateOfCharge(), status.getVoltage(),
                            status.getPrimaryFlag(), status.getSecondaryFlag());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 1, payload)));
                    pending.remove(BatteryStatus.BatteryField.StateOfCharge);
                    pending.remove(BatteryStatus.BatteryField.Voltage);
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                BatteryStatus.BatteryField attribute = BatteryStatus.BatteryField.CapacityRemaining;
                if (pending.contains(attribute) && subscribed.contains((byte) 3)) {
                    byte[] payload = peldevikPayloadBuilder.encodeCapacityRemaining(status.getStateOfCharge(),
                            status.getVoltage(), status.getCapacityRemaining());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 3, payload)));
                    pending.remove(BatteryStatus.BatteryField.StateOfCharge);
                    pending.remove(BatteryStatus.BatteryField.Voltage);
                    pending.remove(attribute);
                }
            }
            // Amperage has no packet of its own. A change in it is carried by attribute 2 together
            // with remaining time.
            if (!pending.isEmpty()) {
                BatteryStatus.BatteryField attribute = BatteryStatus.BatteryField.RemainingTime;
                if ((pending.contains(attribute) || pending.contains(BatteryStatus.BatteryField.Amperage))
                        && subscribed.contains((byte) 2)) {
                    byte[] payload = peldevikPayloadBuilder.encodeRemainingTime(status.getStateOfCharge(),
                            status.getVoltage(), status.getAmperage(), status.getRemainingTime());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 2, payload)));
                    pending.remove(BatteryStatus.BatteryField.StateOfCharge);
                    pending.remove(BatteryStatus.BatteryField.Voltage);
                    pending.remove(BatteryStatus.BatteryField.Amperage);
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                BatteryStatus.BatteryField attribute = BatteryStatus.BatteryField.Cycles;
                if ((pending.contains(attribute) || pending.contains(BatteryStatus.BatteryField.CapacityFullCharge))
                        && subscribed.contains((byte) 4)) {
                    byte[] payload = peldevikPayloadBuilder.encodeCycles(status.getCycles(), status.getCapacityFullCharge());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 4, payload)));
                    pending.remove(attribute);
                    pending.remove(BatteryStatus.BatteryField.CapacityFullCharge);
                }
            }
            // Fallback for state of charge or voltage changes that no block above covered: the
            // first subscribed of 2, 3 and 1 carries them. For example, changed {Voltage} with
            // subscription {3} skips the earlier blocks, since none of their trigger fields
            // changed, and sends attribute 3 here.
            if (!pending.isEmpty()) {
                BatteryStatus.BatteryField attribute = BatteryStatus.BatteryField.StateOfCharge;
                if (pending.contains(attribute) || pending.contains(BatteryStatus.BatteryField.Voltage)) {
                    BatteryStatus.BatteryField companion;
                    if (subscribed.contains((byte) 2)) {
                        byte[] payload = peldevikPayloadBuilder.encodeRemainingTime(status.getStateOfCharge(),
                                status.getVoltage(), status.getAmperage(), status.getRemainingTime());
                        enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 2, payload)));
                        pending.remove(attribute);
                        pending.remove(BatteryStatus.BatteryField.Voltage);
                        pending.remove(BatteryStatus.BatteryField.Amperage);
                        companion = BatteryStatus.BatteryField.RemainingTime;
                        pending.remove(companion);
                    } else if (subscribed.contains((byte) 3)) {
                        byte[] payload = peldevikPayloadBuilder.encodeCapacityRemaining(status.getStateOfCharge(),
                                status.getVoltage(), status.getCapacityRemaining());
                        enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 3, payload)));
                        pending.remove(attribute);
                        pending.remove(BatteryStatus.BatteryField.Voltage);
                        companion = BatteryStatus.BatteryField.CapacityRemaining;
                        pending.remove(companion);
                    } else if (subscribed.contains((byte) 1)) {
                        byte[] payload = peldevikPayloadBuilder.encodeFlags(status.getStateOfCharge(), status.getVoltage(),
                                status.getPrimaryFlag(), status.getSecondaryFlag());
                        enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 1, payload)));
                        pending.remove(attribute);
                        pending.remove(BatteryStatus.BatteryField.Voltage);
                        companion = BatteryStatus.BatteryField.Flags;
                        pending.remove(companion);
                    }
                }
            }
            // Designed capacity is never notified and is dropped so it is not logged. Anything
            // still pending, including fields the client did not subscribe to, is logged as
            // missed.
            pending.remove(BatteryStatus.BatteryField.CapacityDesigned);
            if (!pending.isEmpty()) {
                Timber.tag("ble_server")
                        .e("[%s] Missed to report attributes %s to client for device %s", client.getDevice().getAddress(),
                        pending, device.getId());
            }
        }
    }

    /**
     * Load timers are kept only when the load control mode is 1, and are null otherwise. Each
     * electric-values entry carries only what the settings report: battery voltage alone, load
     * voltage and current, and panel current alone, with 0 in the remaining places.
     */
    private EnergyStatus createEnergyStatus(ControllerInfoError settings, PeldevikControllerSettings data) {
        return EnergyStatus.create(settings.getSignalLevel(), settings.getLoadState(), data.getLoadControlMode(),
                data.getLoadControlMode() == 1 ? data.getLoadTimerOn() : null,
                data.getLoadControlMode() == 1 ? data.getLoadTimerOff() : null,
                ElectricValues.of(settings.getBatteryVoltage(), 0, 0), data.getBatteryVoltageType(),
                settings.getBatteryTemperature(), settings.getBatteryChargingState(),
                ElectricValues.of(settings.getLoadVoltage(), settings.getLoadCurrent(), 0),
                ElectricValues.of(0, settings.getPanelCurrent(), 0), settings.getTimestamp());
    }

    private void registerControlWrites(BluetoothGattCharacteristic characteristic) {
        onWrite(characteristic).setListener((device, value) -> handleControlWrite(device, value));
    }

    /**
     * Same pattern as the battery notifier. Attribute bytes are 1 realtime values, 2 failure
     * bitmask and 3 voltage type, plus -1 and -2.
     */
    private void sendBoostAttributes(ClientConnection client, HostedDevice device, DeviceStatus status, Set changed) {
        Preconditions.checkArgument(!changed.isEmpty());
        Set subscribed = (Set) client.getSubscriptions().get(device.getId());
        if (subscribed != null && !subscribed.isEmpty()) {
            BluetoothDevice bluetoothDevice = client.getDevice();
            UUID service = GattUuids.SERVICE_DEVICES;
            UUID events = GattUuids.CHAR_DEVICE_EVENTS;
            Optional optional = findClientCharacteristic(bluetoothDevice, service, events);
            if (optional.isEmpty()) {
                Timber.tag("ble_server").w("[%s] GATT service/characteristic is undefined: %s", client.getDevice().getAddress(), events);
                return;
            }
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) optional.get();
            byte handle = lookupHandle(device);
            Set pending = new HashSet<>(changed);
            if (!pending.isEmpty()) {
                DeviceStatus.ChangedField attribute = DeviceStatus.ChangedField.SignalLevel;
                if (pending.contains(attribute) && subscribed.contains((byte) -1)) {
                    byte[] payload = peldevikPayloadBuilder.encodeSignalLevel(status.getSignalLevel());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) -1, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                DeviceStatus.ChangedField attribute = DeviceStatus.ChangedField.Timestamp;
                if (pending.contains(attribute) && subscribed.contains((byte) -2)) {
                    byte[] payload = peldevikPayloadBuilder.encodeTimestamp(status.getTimestamp());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) -2, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                DeviceStatus.ChangedField attribute = DeviceStatus.ChangedField.RealtimeData;
                if (pending.contains(attribute) && subscribed.contains((byte) 1)) {
                    byte[] payload = peldevikPayloadBuilder.encodeBoostRealtime(status.getBatteryVoltage(),
                            status.getPanelVoltage(), status.getChargeCurrent(),
                            chargingStateCode(status.getChargingState()), status.getControllerTemperature());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 1, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                DeviceStatus.ChangedField attribute = DeviceStatus.ChangedField.Failure;
                if (pending.contains(attribute) && subscribed.contains((byte) 2)) {
                    byte[] payload = peldevikPayloadBuilder.encodeBoostFailures(failureMask(status.getFailures()));
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 2, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                DeviceStatus.ChangedField attribute = DeviceStatus.ChangedField.VoltageType;
                if (pending.contains(attribute) && subscribed.contains((byte) 3)) {
                    int voltageType = status.getVoltageType();
                    byte[] payload = peldevikPayloadBuilder.encodeBoostVoltageType(voltageType);
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 3, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                Timber.tag("ble_server")
                        .e("[%s] Missed to report attributes %s to client for device %s", client.getDevice().getAddress(),
                        pending, device.getId());
            }
        }
    }

    /**
     * Live readings and failures come from the settings; voltage type and setting come from the
     * boost data.
     */
    private DeviceStatus createBoostStatus(ControllerInfo settings, PeldevikBoostSettings data) {
        return DeviceStatus.create(settings.getSignalLevel(), settings.getBatteryVoltage(), settings.getPanelVoltage(),
                settings.getChargeCurrent(), settings.getChargingState(), settings.getControllerTemperature(),
                settings.getFailures(), data.getVoltageType(), data.getVoltageSetting(), settings.getTimestamp());
    }

    /**
     * The parsed request is dispatched to the handler created with this client. A false return
     * means the bytes did not form a valid request, and they are logged as hex.
     */
    private void validateRequest(Data value, BluetoothDevice device, ClientConnection client) {
        if (!requestValidator.dispatch(value.getValue(), ClientConnection.requestHandlerOf(client))) {
            Timber.tag("ble_server").w("[%s] Invalid request: %s", device.getAddress(), ParserUtils.parse(value.getValue()));
        }
    }

    /**
     * Attribute bytes: 1 load status, 2 battery state, 3 panel values, 4 load values, 5 load
     * control mode with timers, 6 battery voltage type, plus -1 and -2.
     */
    private void sendPeldevikAttributes(ClientConnection client, HostedDevice device, EnergyStatus status,
            Set changed) {
        Preconditions.checkArgument(!changed.isEmpty());
        Set subscribed = (Set) client.getSubscriptions().get(device.getId());
        if (subscribed != null && !subscribed.isEmpty()) {
            BluetoothDevice bluetoothDevice = client.getDevice();
            UUID service = GattUuids.SERVICE_DEVICES;
            UUID events = GattUuids.CHAR_DEVICE_EVENTS;
            Optional optional = findClientCharacteristic(bluetoothDevice, service, events);
            if (optional.isEmpty()) {
                Timber.tag("ble_server").w("[%s] GATT service/characteristic is undefined: %s", client.getDevice().getAddress(), events);
                return;
            }
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) optional.get();
            byte handle = lookupHandle(device);
            Set pending = new HashSet<>(changed);
            if (!pending.isEmpty()) {
                EnergyStatus.ChangedField attribute = EnergyStatus.ChangedField.SignalLevel;
                if (pending.contains(attribute) && subscribed.contains((byte) -1)) {
                    byte[] payload = peldevikPayloadBuilder.encodeSignalLevel(status.getSignalLevel());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) -1, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                EnergyStatus.ChangedField attribute = EnergyStatus.ChangedField.Timestamp;
                if (pending.contains(attribute) && subscribed.contains((byte) -2)) {
                    byte[] payload = peldevikPayloadBuilder.encodeTimestamp(status.getTimestamp());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) -2, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                EnergyStatus.ChangedField attribute = EnergyStatus.ChangedField.LoadStatus;
                if (pending.contains(attribute) && subscribed.contains((byte) 1)) {
                    byte[] payload = peldevikPayloadBuilder.encodeLoadStatus(status.getLoadStatus());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 1, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                EnergyStatus.ChangedField attribute = EnergyStatus.ChangedField.LoadControlMode;
                if (pending.contains(attribute) && subscribed.contains((byte) 5)) {
                    int controlMode = status.getLoadControlMode();
                    byte[] payload = peldevikPayloadBuilder.encodeLoadControlMode(controlMode, status.getLoadTimerOn(),
                            status.getLoadTimerOff());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 5, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                EnergyStatus.ChangedField attribute = EnergyStatus.ChangedField.LoadElectricValues;
                if (pending.contains(attribute) && subscribed.contains((byte) 4)) {
                    byte[] payload = peldevikPayloadBuilder.encodeLoadElectricValues(status.getLoadElectricValues());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 4, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                EnergyStatus.ChangedField attribute = EnergyStatus.ChangedField.BatteryChargingState;
                // A change in charging state, temperature or battery values triggers attribute 2,
                // which carries all three, so all three leave pending together.
                if ((pending.contains(attribute) || pending.contains(EnergyStatus.ChangedField.BatteryTemperature)
                        || pending.contains(EnergyStatus.ChangedField.BatteryElectricValues))
                        && subscribed.contains((byte) 2)) {
                    // This must stay in step with the Peldevik read path. The codes are charging 1,
                    // float 2, equalizing 3, anything else 0.
                    int stateCode;
                    switch (status.getBatteryChargingState()) {
                        case Charging:
                            stateCode = 1;
                            break;
                        case Float:
                            stateCode = 2;
                            break;
                        case Equalizing:
                            stateCode = 3;
                            break;
                        default:
                            stateCode = 0;
                            break;
                    }
                    byte[] payload = peldevikPayloadBuilder.encodeBatteryState(stateCode, status.getBatteryTemperature(),
                            status.getBatteryElectricValues());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 2, payload)));
                    pending.remove(attribute);
                    pending.remove(EnergyStatus.ChangedField.BatteryTemperature);
                    pending.remove(EnergyStatus.ChangedField.BatteryElectricValues);
                }
            }
            if (!pending.isEmpty()) {
                EnergyStatus.ChangedField attribute = EnergyStatus.ChangedField.PanelElectricValues;
                if (pending.contains(attribute) && subscribed.contains((byte) 3)) {
                    byte[] payload = peldevikPayloadBuilder.encodePanelElectricValues(status.getPanelElectricValues());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 3, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                EnergyStatus.ChangedField attribute = EnergyStatus.ChangedField.BatteryVoltageType;
                if (pending.contains(attribute) && subscribed.contains((byte) 6)) {
                    int voltageType = status.getBatteryVoltageType();
                    byte[] payload = peldevikPayloadBuilder.encodeBatteryVoltageType(voltageType);
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 6, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                Timber.tag("ble_server")
                        .e("[%s] Missed to report attributes %s to client for device %s", client.getDevice().getAddress(),
                        pending, device.getId());
            }
        }
    }

    /**
     * Each switcher contributes two timed actions, numbered 1 and 2, keyed by its channel; a later
     * switcher on the same channel replaces the earlier list. Times are milliseconds truncated to
     * whole seconds: 3,723,500 ms gives 3723 s, which is 01:02:03. LocalTime.ofSecondOfDay throws
     * for values outside one day.
     */
    private SwitcherStatus createSwitcherStatus(ConnectionSnapshot settings, List switchers) {
        Map schedules = new HashMap<>();
        for (Switcher switcher : (List<Switcher>) switchers) {
            List actions = new ArrayList<>();
            actions.add(new SwitcherSessionConfig.SwitcherActionEntry(1, switcher.getFirstAction(),
                    LocalTime.ofSecondOfDay(switcher.getFirstTimeMillis() / 1000L)));
            actions.add(new SwitcherSessionConfig.SwitcherActionEntry(2, switcher.getSecondAction(),
                    LocalTime.ofSecondOfDay(switcher.getSecondTimeMillis() / 1000L)));
            schedules.put(switcher.getChannel(), actions);
        }
        // Channel states are keyed 1 and 2. ImmutableMap rejects null values, so a null channel
        // state throws here.
        return SwitcherStatus.create(settings.getSignalLevel(),
                ImmutableMap.builder().put(1, settings.getFirstChannelState()).put(2, settings.getSecondChannelState()).build(), schedules,
                settings.getTimestamp());
    }

    /**
     * A write with no value is ignored. Writes from a device that has no client entry are dropped
     * by findClient.
     */
    private void handleDeviceRequest(BluetoothDevice device, Data value) {
        if (value.getValue() == null) {
            return;
        }
        findClient(device).ifPresent(client -> validateRequest(value, device, (ClientConnection) client));
    }

    /**
     * Attribute bytes: 1 channel states and 2 schedule, plus -1 and -2.
     */
    private void sendSwitcherAttributes(ClientConnection client, HostedDevice device, SwitcherStatus status,
            Set changed) {
        Preconditions.checkArgument(!changed.isEmpty());
        Set subscribed = (Set) client.getSubscriptions().get(device.getId());
        if (subscribed != null && !subscribed.isEmpty()) {
            BluetoothDevice bluetoothDevice = client.getDevice();
            UUID service = GattUuids.SERVICE_DEVICES;
            UUID events = GattUuids.CHAR_DEVICE_EVENTS;
            Optional optional = findClientCharacteristic(bluetoothDevice, service, events);
            if (optional.isEmpty()) {
                Timber.tag("ble_server").w("[%s] GATT service/characteristic is undefined: %s", client.getDevice().getAddress(), events);
                return;
            }
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) optional.get();
            byte handle = lookupHandle(device);
            Set pending = new HashSet<>(changed);
            if (!pending.isEmpty()) {
                SwitcherStatus.ChangedField attribute = SwitcherStatus.ChangedField.SignalLevel;
                if (pending.contains(attribute) && subscribed.contains((byte) -1)) {
                    byte[] payload = peldevikPayloadBuilder.encodeSignalLevel(status.getSignalLevel());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) -1, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                SwitcherStatus.ChangedField attribute = SwitcherStatus.ChangedField.Timestamp;
                if (pending.contains(attribute) && subscribed.contains((byte) -2)) {
                    byte[] payload = peldevikPayloadBuilder.encodeTimestamp(status.getTimestamp());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) -2, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                SwitcherStatus.ChangedField attribute = SwitcherStatus.ChangedField.State;
                if (pending.contains(attribute) && subscribed.contains((byte) 1)) {
                    byte[] payload = peldevikPayloadBuilder.encodeSwitcherState(status.getState());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 1, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                SwitcherStatus.ChangedField attribute = SwitcherStatus.ChangedField.ScheduledActions;
                if (pending.contains(attribute) && subscribed.contains((byte) 2)) {
                    byte[] payload = peldevikPayloadBuilder.encodeSwitcherSchedule(status.getSchedule());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 2, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                Timber.tag("ble_server")
                        .e("[%s] Missed to report attributes %s to client for device %s", client.getDevice().getAddress(),
                        pending, device.getId());
            }
        }
    }

    static PacketBuilder getPacketBuilder(BleGattServer server) {
        return server.packetBuilder;
    }

    /**
     * The live values come from the status and the battery settings from the voltmeter. The
     * warning is the low-battery state, and the enabled flag is the voltmeter's notification setting.
     */
    private VoltmeterStatus createVoltmeterStatus(app.battery3.BatteryStatus settings, VoltmeterDevice voltmeter) {
        return VoltmeterStatus.create(settings.getSignalStrength(), voltmeter.getCapacity(),
                voltmeter.getBatteryType(), settings.getLevel(), settings.getPercentValue(),
                settings.isLowBattery() ? 1 : 0, settings.getChargingState(), voltmeter.isNotificationEnabled(),
                settings.getTimeMillis());
    }

    private void onHubIdUpdate(Object value) {
        onHubIdChanged();
    }

    /**
     * Attribute 1 carries voltage, state of charge, charging state and flags; attribute 2 carries
     * capacity, battery type and flags. Flags leave pending with whichever packet goes out first.
     * For example, changed {Flags} with subscription {1, 2} sends only attribute 1.
     */
    private void sendVoltmeterAttributes(ClientConnection client, HostedDevice device, VoltmeterStatus status,
            Set changed) {
        Preconditions.checkArgument(!changed.isEmpty());
        Set subscribed = (Set) client.getSubscriptions().get(device.getId());
        if (subscribed != null && !subscribed.isEmpty()) {
            BluetoothDevice bluetoothDevice = client.getDevice();
            UUID service = GattUuids.SERVICE_DEVICES;
            UUID events = GattUuids.CHAR_DEVICE_EVENTS;
            Optional optional = findClientCharacteristic(bluetoothDevice, service, events);
            if (optional.isEmpty()) {
                Timber.tag("ble_server").w("[%s] GATT service/characteristic is undefined: %s", client.getDevice().getAddress(), events);
                return;
            }
            BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) optional.get();
            byte handle = lookupHandle(device);
            Set pending = new HashSet<>(changed);
            if (!pending.isEmpty()) {
                VoltmeterStatus.Attribute attribute = VoltmeterStatus.Attribute.SignalLevel;
                if (pending.contains(attribute) && subscribed.contains((byte) -1)) {
                    byte[] payload = peldevikPayloadBuilder.encodeSignalLevel(status.getSignalLevel());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) -1, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                VoltmeterStatus.Attribute attribute = VoltmeterStatus.Attribute.Timestamp;
                if (pending.contains(attribute) && subscribed.contains((byte) -2)) {
                    byte[] payload = peldevikPayloadBuilder.encodeTimestamp(status.getTimestamp());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) -2, payload)));
                    pending.remove(attribute);
                }
            }
            if (!pending.isEmpty()) {
                VoltmeterStatus.Attribute attribute = VoltmeterStatus.Attribute.Voltage;
                if ((pending.contains(attribute) || pending.contains(VoltmeterStatus.Attribute.StateOfCharge)
                        || pending.contains(VoltmeterStatus.Attribute.ChargingState)
                        || pending.contains(VoltmeterStatus.Attribute.Flags)) && subscribed.contains((byte) 1)) {
                    int stateCode;
                    switch (status.getChargingState()) {
                        case Charging:
                            stateCode = 1;
                            break;
                        case OverCharging:
                            stateCode = 2;
                            break;
                        case Discharging:
                            stateCode = 3;
                            break;
                        case OverDischarging:
                            stateCode = 4;
                            break;
                        default:
                            stateCode = 0;
                            break;
                    }
                    byte[] payload = peldevikPayloadBuilder.encodeVoltmeterStatus(status.getVoltage(),
                            status.getStateOfCharge(), stateCode, status.getFlags(), status.getWarningFlags());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 1, payload)));
                    pending.remove(attribute);
                    pending.remove(VoltmeterStatus.Attribute.StateOfCharge);
                    pending.remove(VoltmeterStatus.Attribute.ChargingState);
                    pending.remove(VoltmeterStatus.Attribute.Flags);
                }
            }
            if (!pending.isEmpty()) {
                VoltmeterStatus.Attribute attribute = VoltmeterStatus.Attribute.BatteryCapacity;
                if ((pending.contains(attribute) || pending.contains(VoltmeterStatus.Attribute.BatteryType)
                        || pending.contains(VoltmeterStatus.Attribute.Flags)) && subscribed.contains((byte) 2)) {
                    int batteryCapacity = status.getBatteryCapacity();
                    int batteryType = status.getBatteryType();
                    byte[] payload = peldevikPayloadBuilder.encodeVoltmeterBattery(batteryCapacity, batteryType,
                            status.getFlags());
                    enqueue(client, notification(client, characteristic, packetBuilder.buildNotification(handle, (byte) 2, payload)));
                    pending.remove(attribute);
                    pending.remove(VoltmeterStatus.Attribute.BatteryType);
                    pending.remove(VoltmeterStatus.Attribute.Flags);
                }
            }
            if (!pending.isEmpty()) {
                Timber.tag("ble_server")
                        .e("[%s] Missed to report attributes %s to client for device %s", client.getDevice().getAddress(),
                        pending, device.getId());
            }
        }
    }

    static ProfileStore getBatteryDataSource(BleGattServer server) {
        return server.batteryDataSource;
    }

    /**
     * Notify carries the hub id and the device table, control receives hub control writes, and
     * indication carries the change events. The placeholder and version characteristics hold fixed
     * values set here.
     */
    private BluetoothGattService createHubService() {
        return GattUtils.createService(GattUuids.SERVICE_HUB,
                GattUtils.createCharacteristic(GattUuids.CHAR_HUB_NOTIFY, 18, 1, null),
                GattUtils.createCharacteristic(GattUuids.CHAR_HUB_CONTROL, 8, 16, null),
                GattUtils.createCharacteristic(GattUuids.CHAR_HUB_PLACEHOLDER, 2, 4, new byte[]{100, 117, 109, 109, 121}),
                GattUtils.createCharacteristic(GattUuids.CHAR_HUB_VERSION, 2, 4,
                        keyEncoder.encode(Packet.of((byte) 1, (byte) 2, 175))),
                GattUtils.createCharacteristic(GattUuids.CHAR_HUB_INDICATION, 32, 0, null));
    }

    /**
     * The emitted value is ignored. The stored name is compared with the adapter's current name.
     */
    private boolean isNameChanged(Object value) {
        return isNameDifferent(settingsStore.getDeviceName());
    }

    /**
     * The reading and optional thresholds come from batteryDataSource. The result overwrites the
     * client's cached battery snapshot.
     */
    private BatteryStatus createBatteryState(ClientConnection client, HostedDevice device) {
        Preconditions.checkArgument(device.getCategory() == DeviceCategory.Battery);
        String id = device.getId();
        BatteryStatus status = createBatteryStatus(batteryDataSource.getReading(id),
                (ThermalThresholds) batteryDataSource.findLowTemperatureSettings(id).orElse(null));
        ClientConnection.batteriesOf(client).put(id, status);
        return status;
    }

    static BatteryStore getBatteryStore(BleGattServer server) {
        return server.batteryStore;
    }

    /**
     * The name value is encoded once, when services are added, from the stored device name at that
     * moment.
     */
    private BluetoothGattService createNameService() {
        return GattUtils.createService(GattUuids.SERVICE_NAME,
                GattUtils.createCharacteristic(GattUuids.CHAR_NAME, 2, 4, keyEncoder.encodeString(settingsStore.getDeviceName())));
    }

    private boolean isServerRunning(Object value) {
        return isStarted();
    }

    /**
     * The previous snapshot is handed on to the notifier so bank voltages can be compared index by
     * index.
     */
    private void updateBatteryState(ClientConnection client, HostedDevice device) {
        Preconditions.checkArgument(device.getCategory() == DeviceCategory.Battery);
        String id = device.getId();
        BatteryStatus previous = (BatteryStatus) ClientConnection.batteriesOf(client).get(id);
        BatteryStatus current = createBatteryState(client, device);
        Runnable runnable;
        if (previous == null) {
            runnable = () -> notifyAllBatteryAttributes(client, device, current);
        } else {
            Set changed = current.diff(previous);
            if (changed.isEmpty()) {
                return;
            }
            runnable = () -> notifyBatteryChanges(client, device, current, previous, changed);
        }
        runOnServerThread(runnable);
    }

    static SessionRegistry getSessionRegistry(BleGattServer server) {
        return server.sessionRegistry;
    }

    /**
     * The table is cleared and refilled from the registry, sorted by category and then id, so the
     * same set of devices is always added in the same order.
     */
    private void rebuildDeviceTable() {
        deviceTable.clear();
        Stream stream = supportedDevices().sorted((Comparator.comparing((HostedDevice device) -> device.getCategory())).thenComparing((HostedDevice device) -> device.getId()));
        stream.forEach(device -> deviceTable.add((HostedDevice) device));
    }

    private void onNameUpdate(Object value) {
        refreshAdvertisingIfStarted();
    }

    /**
     * One rebuild and diff per connected client for the battery.
     */
    private void updateBatteries(BatteryDevice battery) {
        for (ClientConnection client : (Collection<ClientConnection>) getClients()) {
            updateBatteryState(client, battery);
        }
    }

    static DeviceHandleTable getServiceList(BleGattServer server) {
        return server.deviceTable;
    }

    /**
     * Each client gets its own handler bound to its BluetoothDevice, so every parsed request
     * routes back to the right sender. Subscribe and unsubscribe with no attributes are ignored,
     * so an empty list never clears anything; that is done by onUnsubscribeAll.
     */
    private RequestValidator.RequestHandler createRequestHandler(BluetoothDevice device) {
        return new RequestValidator.RequestHandler() {
            @Override
            public void onSubscribe(byte handle, byte[] attributes) {
                if (attributes.length != 0) {
                    BleGattServer.dispatchSubscribe(BleGattServer.this, device, handle, attributes);
                }
            }

            @Override
            public void onRead(byte handle, byte attribute) {
                BleGattServer.dispatchRead(BleGattServer.this, device, handle, attribute);
            }

            @Override
            public void onUnsubscribe(byte handle, byte[] attributes) {
                if (attributes.length != 0) {
                    BleGattServer.dispatchUnsubscribeAttributes(BleGattServer.this, device, handle, attributes);
                }
            }

            @Override
            public void onWrite(byte handle, byte attribute, ByteBuffer buffer) {
                BleGattServer.dispatchWrite(BleGattServer.this, device, handle, attribute, buffer);
            }

            @Override
            public void onUnsubscribeAll(byte handle) {
                BleGattServer.dispatchUnsubscribe(BleGattServer.this, device, handle);
            }
        };
    }

    /**
     * Start of the name-watch window. From here, adapter name reports reach updateDeviceName.
     */
    private void onNameWatchStarted(Disposable disposable) {
        bluetoothLifecycle.addListener(deviceNameListener);
    }

    /**
     * The advertising start is delayed only when the adapter is actually renamed. Otherwise it
     * starts at once.
     */
    private void applyDeviceName() {
        if (setAdapterName(settingsStore.getDeviceName())) {
            // Gives the adapter time to apply the new name before advertising.
            handler2.postDelayed(() -> restartAdvertising(this), 100L);
        } else {
            startAdvertising();
        }
    }

    static Scheduler getMainScheduler(BleGattServer server) {
        return server.mainScheduler;
    }

    /**
     * Keys are bank indices and values are bank voltages. Indices are compared pairwise only when
     * the lengths match; otherwise every bank is included. For example, [5, 6] after [5, 6, 7]
     * gives {0: 5, 1: 6}.
     */
    private Map changedBanks(int[] banks, int[] previous) {
        Stream stream;
        Function keyFunction;
        Function valueFunction;
        if (previous != null && banks.length == previous.length) {
            stream = IntStream.range(0, banks.length).filter(index -> bankChanged(banks, previous, index)).boxed();
            keyFunction = index -> changedIndexKey((Integer) index);
            valueFunction = index -> changedIndexValue(banks, (Integer) index);
        } else {
            stream = IntStream.range(0, banks.length).boxed();
            keyFunction = index -> allIndexKey((Integer) index);
            valueFunction = index -> allIndexValue(banks, (Integer) index);
        }
        return (Map) stream.collect(Collectors.toMap(keyFunction, valueFunction));
    }

    private void onNameWatchFinished(Long tick) {
        bluetoothLifecycle.removeListener(deviceNameListener);
    }

    /**
     * Returns whether a rename was requested, which tells applyDeviceName to delay the advertising
     * restart.
     */
    private static boolean setAdapterName(String name) {
        if (isNameDifferent(name)) {
            Timber.tag("ble_server").i("Changing BT device name to: %s", name);
            BluetoothAdapter.getDefaultAdapter().setName(name);
            return true;
        }
        return false;
    }

    static boolean isWorkingState(BleGattServer server) {
        return server.canStart();
    }

    /**
     * The same filter feeds hasSupportedDevices and rebuildDeviceTable, so the table and the start
     * decision agree on what is supported.
     */
    private Stream supportedDevices() {
        return sessionRegistry.allSessions().stream().filter(device -> isSupported((HostedDevice) device));
    }

    private byte[] encodeBankVoltages(int[] banks, Map map) {
        return peldevikPayloadBuilder.encodeBankVoltages(banks.length, map);
    }

    /**
     * The hold is re-evaluated only when setSubscribed reports a real change. For example, true
     * arriving after true does nothing.
     */
    private void updateSubscribedFlag(BluetoothDevice device, BooleanPayload payload) {
        if (((ClientConnection) getClient(device)).setSubscribed(payload.isEnabled())) {
            updateSubscriptionHold();
        }
    }

    /**
     * Static forwarder to togglePeldevik, keeping the instance method private.
     * dispatchSwitcherToggle does the same for switchers.
     */
    static void dispatchPeldevikToggle(BleGattServer server, ClientConnection client,
            BluetoothGattCharacteristic characteristic, byte handle, byte attribute, PeldevikController controller,
            boolean on) {
        server.togglePeldevik(client, characteristic, handle, attribute, controller, on);
    }

    /**
     * Error replies carry only the handle, and the second argument to buildError is null.
     */
    private void sendError(ClientConnection client, BluetoothGattCharacteristic characteristic, byte handle) {
        enqueue(client, notification(client, characteristic, packetBuilder.buildError(handle, null)));
    }

    private byte[] buildBankNotification(byte handle, byte[] payload) {
        return packetBuilder.buildNotification(handle, (byte) 7, payload);
    }

    /**
     * Builds and caches a snapshot for every supported session for this client, without notifying.
     * Later updates then diff against these. An exception from any builder ends the loop for the
     * remaining devices.
     */
    private void syncAllDevices(ClientConnection client) {
        sessionRegistry.allSessions().stream().filter(device -> isSupported((HostedDevice) device))
                .forEach(device -> dispatchCommand(client, (HostedDevice) device));
    }

    static void dispatchSwitcherToggle(BleGattServer server, ClientConnection client,
            BluetoothGattCharacteristic characteristic, byte handle, byte attribute, Switcher switcher, boolean on) {
        server.toggleSwitcher(client, characteristic, handle, attribute, switcher, on);
    }

    /**
     * Returns null when the device does not visit as a hosted device or has no MAC. Otherwise the
     * string goes to MacAddresses.parseMacAddress.
     */
    private static byte[] macAddressBytes(Device device) {
        class MacVisitor extends DefaultDeviceVisitor {
            public String mac;

            @Override
            public void visitContainer(DeviceContainer container) {}

            @Override
            public void visitHostedDevice(HostedDevice hosted) {
                mac = hosted.getDescriptor().getMacAddress();
            }
        }
        MacVisitor visitor = new MacVisitor();
        device.accept(visitor);
        String mac = visitor.mac;
        if (mac == null) {
            return null;
        }
        return MacAddresses.parseMacAddress(mac);
    }

    private void sendReadPacket(ClientConnection client, BluetoothGattCharacteristic characteristic, byte[] packet) {
        enqueue(client, notification(client, characteristic, packet));
    }

    /**
     * A client that sends the current version gets only the version packet. Otherwise every entry
     * (handle, stripped address, type code) is queued first, so the version packet always comes
     * after the entries.
     */
    private void sendDeviceTable(ClientConnection client, int version) {
        BluetoothDevice device = client.getDevice();
        UUID service = GattUuids.SERVICE_HUB;
        UUID notify = GattUuids.CHAR_HUB_NOTIFY;
        Optional optional = findClientCharacteristic(device, service, notify);
        if (optional.isEmpty()) {
            Timber.tag("ble_server").w("[%s] GATT service/characteristic is undefined: %s", client.getDevice().getAddress(), notify);
            return;
        }
        if (version != deviceTable.getVersion()) {
            Timber.tag("ble_server")
                    .v("[%s] device-table: count=%d, version=%08x", client.getDevice().getAddress(),
                    deviceTable.entries().size(), deviceTable.getVersion());
            for (Map.Entry entry : (Set<Map.Entry>) deviceTable.entries().entrySet()) {
                byte handle = (Byte) entry.getKey();
                Device target = (Device) entry.getValue();
                String address = deviceAddress(target);
                int typeCode = deviceTypeCode(target);
                Timber.tag("ble_server")
                        .v("[%s] device-table: handle=%02x, device=%s, type=%d", client.getDevice().getAddress(), handle,
                        address, typeCode);
                NamedBytePayload payload = new NamedBytePayload(handle, address, typeCode);
                enqueue(client, notification(client, (BluetoothGattCharacteristic) optional.get(), statusEncoder.encodeNamedEntry(payload)));
            }
        }
        enqueue(client, notification(client, (BluetoothGattCharacteristic) optional.get(),
                statusEncoder.encodeCount(new IntPayload(deviceTable.getVersion()))));
    }

    static void dispatchError(BleGattServer server, ClientConnection client,
            BluetoothGattCharacteristic characteristic, byte handle) {
        server.sendError(client, characteristic, handle);
    }

    private static String modelName(Device device) {
        class ModelNameVisitor extends DefaultDeviceVisitor {
            public String name;

            @Override
            public void visitContainer(DeviceContainer container) {}

            @Override
            public void visitHostedDevice(HostedDevice hosted) {
                name = hosted.getDescriptor().getName();
            }
        }
        ModelNameVisitor visitor = new ModelNameVisitor();
        device.accept(visitor);
        return visitor.name;
    }

    /**
     * Passing null as previous makes the bank block send every bank.
     */
    private void notifyAllBatteryAttributes(ClientConnection client, HostedDevice device, BatteryStatus status) {
        notifyBatteryAttributes(client, device, status, null, BatteryStatus.BatteryField.allFields);
    }

    /**
     * Settings are read first, then the boost data, which throws through missingSettings if it is
     * absent. The result overwrites the client's cached boost snapshot.
     */
    private DeviceStatus createPeldevikBoost(ClientConnection client, HostedDevice device) {
        String id = device.getId();
        DeviceStatus status = createBoostStatus((ControllerInfo) peldevikConfigStore.getSettings(id),
                (PeldevikBoostSettings) ((Optional<?>) peldevikRepository.findBoostData(id)).orElseThrow(() -> missingSettings(id)));
        ClientConnection.boostsOf(client).put(id, status);
        return status;
    }

    /**
     * The hold is re-evaluated after the base class has handled the disconnect.
     */
    @Override
    protected void onDeviceDisconnected(BluetoothDevice device) {
        super.onDeviceDisconnected(device);
        updateSubscriptionHold();
    }

    /**
     * Mode 1 is AdvertiseSettings.ADVERTISE_MODE_BALANCED.
     */
    @Override
    protected void configureSettings(AdvertiseSettings.Builder builder) {
        super.configureSettings(builder);
        builder.setAdvertiseMode(1);
    }

    /**
     * With no hub id stored, the advertisement carries only what the base class adds.
     */
    @Override
    protected void configureAdvertiseData(AdvertiseData.Builder builder) {
        super.configureAdvertiseData(builder);
        settingsStore.findHubId().ifPresent(remoteId -> addHubIdData(builder, (HubRemoteId) remoteId));
    }

    /**
     * The hub service is added with true and the others with false.
     */
    @Override
    protected void addServices() {
        addService(createHubService(), true);
        addService(createDeviceService(), false);
        addService(createNameService(), false);
    }

    /**
     * Characteristics are looked up by UUID, and a characteristic that is not found just leaves
     * its writes unhandled. applyDeviceName then starts advertising, either directly or after the
     * rename delay.
     */
    @Override
    protected void onServerStarted() {
        super.onServerStarted();
        findCharacteristic(GattUuids.SERVICE_HUB, GattUuids.CHAR_HUB_CONTROL)
                .ifPresent(characteristic -> registerControlWrites((BluetoothGattCharacteristic) characteristic));
        findCharacteristic(GattUuids.SERVICE_DEVICES, GattUuids.CHAR_DEVICE_REQUEST)
                .ifPresent(characteristic -> registerDeviceRequests((BluetoothGattCharacteristic) characteristic));
        findCharacteristic(GattUuids.SERVICE_NAME, GattUuids.CHAR_NAME)
                .ifPresent(characteristic -> registerNameCharacteristic(this, (BluetoothGattCharacteristic) characteristic));
        applyDeviceName();
    }

    /**
     * Listeners are registered first, then the GATT thread, its handler and the background
     * scheduler are created, so any work that is posted has a live handler. The table is filled
     * before the server can start, so clients resolve handles against the current device set.
     */
    @Override
    public void start() {
        sessionRegistry.addListener(deviceListener);
        batteryDataSource.addListener(settingsListener);
        peldevikConfigStore.setCallback(peldevikListener);
        peldevikRepository.addStatusListener(peldevikControllerListener);
        voltmeterConfigStore.addListener(voltmeterListener);
        voltmeterRepository.addListener(voltmeterCallback);
        switcherConfigStore.addListener(switcherListener);
        switcherRepository.addListener(switcherCallback);
        adapterStateSource.addStateListener(adapterStateListener);
        Timber.tag("ble_server").d("Dedicated thread is starting...");
        (gattThread = new HandlerThread("multiplexer-gatt-server")).start();
        setHandler(handler2 = HandlerCompat.createAsync(gattThread.getLooper()));
        backgroundScheduler = Schedulers.from(MainThreadExecutor.of(handler2));
        Timber.tag("ble_server").d("Dedicated thread (%d) is started", gattThread.getThreadId());
        rebuildDeviceTable();
        // Every hub id emission reapplies the name and, while the server runs, notifies clients.
        subscriptionBag.add(settingsStore.observe()
                .map(Bindings.select(settingsStore, state -> ((DeviceState) state).findHubId()))
                .subscribe(value -> onHubIdUpdate(value)));
        // Name emissions act only when the stored name differs from the adapter's and the server
        // is running.
        subscriptionBag.add(settingsStore.observe()
                .map(Bindings.select(settingsStore, state -> ((DeviceState) state).getDeviceName()))
                .filter(value -> isNameChanged(value)).filter(value -> isServerRunning(value))
                .subscribe(value -> onNameUpdate(value)));
        if (canStart() && hasSupportedDevices()) {
            startServer();
        }
    }

    /**
     * Stops the server and releases the hold before the thread goes away, then detaches every
     * listener in the reverse of start().
     */
    @Override
    public void stop() {
        stopServer();
        updateSubscriptionHold();
        // quitSafely lets messages already due run before the looper ends, and join waits for the
        // thread. An interrupt during the wait becomes IllegalStateException. clear() disposes the
        // subscriptions but keeps subscriptionBag usable for the next start().
        gattThread.quitSafely();
        try {
            gattThread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        gattThread = null;
        handler2 = null;
        backgroundScheduler.shutdown();
        backgroundScheduler = null;
        subscriptionBag.clear();
        adapterStateSource.removeStateListener(adapterStateListener);
        bluetoothLifecycle.removeListener(deviceNameListener);
        switcherRepository.removeListener(switcherCallback);
        switcherConfigStore.removeListener(switcherListener);
        voltmeterRepository.removeListener(voltmeterCallback);
        voltmeterConfigStore.removeListener(voltmeterListener);
        peldevikRepository.removeStatusListener(peldevikControllerListener);
        peldevikConfigStore.removeCallback(peldevikListener);
        batteryDataSource.removeListener(settingsListener);
        sessionRegistry.removeListener(deviceListener);
    }

    /**
     * The request handler is created per device, so it captures the right BluetoothDevice.
     */
    @Override
    protected ClientConnection createClient(BluetoothDevice device) {
        return new ClientConnection(device, createRequestHandler(device));
    }

    /**
     * This holds per-client state: the last snapshot sent for each category, keyed by device id,
     * and the subscribed attribute bytes per device id. The diffs in the update methods compare
     * against these caches, so they are separate for every client.
     */
    // The base class's server controls, under the names this class calls them by.
    private void startServer() {
        requestStartServer();
    }

    private void stopServer() {
        requestStopServer();
    }

    private void startAdvertising() {
        requestStartAdvertising();
    }

    private void stopAdvertising() {
        requestStopAdvertising();
    }

    /**
     * Advertising is stopped and started again, so the advertise data is built anew.
     */
    private void refreshAdvertising() {
        requestStopAdvertising();
        requestStartAdvertising();
    }

    /**
     * Posts to the handler set in start(). Diffs are computed on the caller's thread, and only
     * sending goes through here.
     */
    private void runOnServerThread(Runnable action) {
        runOnHandler(action);
    }

    private Collection getClients() {
        return getConnectedClients();
    }

    /**
     * Package-visible so code outside this class in the package can reach a client by device.
     */
    ClientConnection clientFor(BluetoothDevice device) {
        return (ClientConnection) getOrCreateClient(device);
    }

    private ClientConnection getClient(BluetoothDevice device) {
        return clientFor(device);
    }

    /**
     * The client's own copy of the characteristic, so each client's queued values stay apart.
     */
    private Optional findClientCharacteristic(BluetoothDevice device, UUID service, UUID characteristic) {
        return findOrLoadCharacteristic(device, service, characteristic);
    }

    private Optional findCharacteristic(UUID service, UUID characteristic) {
        return findCharacteristicByUuid(service, characteristic);
    }

    /**
     * The value is set on the characteristic when the request runs, and then it is notified.
     */
    private PendingRequest notification(ClientConnection client, BluetoothGattCharacteristic characteristic,
            byte[] value) {
        return newWriteRequest(client, characteristic, value);
    }

    private void enqueue(ClientConnection client, PendingRequest request) {
        enqueueRequest(client, request);
    }

    private CharacteristicNotifier onWrite(BluetoothGattCharacteristic characteristic) {
        return getCharacteristicHandler(characteristic);
    }

    protected static final class ClientConnection extends bluetooth.gatt2.BleGattServer.ClientConnection {
        /**
         * Last battery snapshot per device id. The concurrent maps are written by listener
         * callbacks and read from tasks posted to the server thread.
         */
        private final Map batteries = Maps.newConcurrentMap();
        private final Map voltmeters = Maps.newConcurrentMap();
        /**
         * Peldevik and BlackPeldevik snapshots by device id. PeldevikBoost snapshots live in
         * boosts.
         */
        private final Map moonrays = Maps.newConcurrentMap();
        private final Map boosts = Maps.newConcurrentMap();
        private final Map switchers = Maps.newConcurrentMap();
        /**
         * Device id to a concurrent set of subscribed attribute bytes. An entry is removed once
         * its set empties.
         */
        private final Map subscriptions = Maps.newConcurrentMap();
        /**
         * Set from hub control messages through updateSubscribedFlag. It decides whether the
         * subscription hold is kept.
         */
        private final AtomicBoolean subscribed = new AtomicBoolean();
        /**
         * Handler that requestValidator dispatches this client's parsed requests to.
         */
        private final RequestValidator.RequestHandler requestHandler;

        public ClientConnection(BluetoothDevice device, RequestValidator.RequestHandler requestHandler) {
            super(device);
            this.requestHandler = requestHandler;
        }

        static RequestValidator.RequestHandler requestHandlerOf(ClientConnection client) {
            return client.requestHandler;
        }

        static Map batteriesOf(ClientConnection client) {
            return client.batteries;
        }

        static Map boostsOf(ClientConnection client) {
            return client.boosts;
        }

        static Map moonraysOf(ClientConnection client) {
            return client.moonrays;
        }

        static Map switchersOf(ClientConnection client) {
            return client.switchers;
        }

        static Map voltmetersOf(ClientConnection client) {
            return client.voltmeters;
        }

        static Map subscriptionsOf(ClientConnection client) {
            return client.subscriptions;
        }

        public Map getSubscriptions() {
            return subscriptions;
        }

        public boolean isSubscribed() {
            return subscribed.get();
        }

        // Returns whether the flag actually changed.
        public boolean setSubscribed(boolean value) {
            // For example, setSubscribed(true) on a false flag returns true, and a second
            // setSubscribed(true) returns false.
            return subscribed.getAndSet(value) != value;
        }
    }
}
