/*
 * Runs a Bluetooth LE session with a hub that relays several sub-devices, each addressed by a
 * one-byte handle, and turns ControllerApi calls into framed GATT writes. On connection
 * BleGattCallback checks the services, then queues bonding, a version read and the enabling of
 * indications and notifications. Once the response characteristic is enabled, fetchHubInformation
 * and resyncTables exchange table versions with the hub, and syncDeviceTable rebuilds deviceTable
 * from the reply. Each handle then passes through initializeDevice twice: readDeviceAddress marks
 * it initialized, and subscribeDevice runs an atomic queue that marks it subscribed. Events and
 * replies are forwarded to the HubSessionCallbacks held in callbacks; on sync, address and
 * subscription failures, status -5 resends the request and other statuses call scheduleRecovery.
 */
package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import app.bluetooth.ConnectionFailure;
import app.bluetooth.NotConnectedException;

import com.gallarex.btbattery.bluetooth.impl.BleSession;
import com.gallarex.btbattery.bluetooth.impl.GattUtils;

import device.DefaultDeviceVisitor;
import device.Device;
import device.DeviceCategory;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.VirtualDevice;

import com.google.common.base.Preconditions;

import com.google.common.collect.Sets;

import frame.codec.BooleanPayload;
import frame.codec.IntPayload;
import frame.codec.MessageEncoder;

import bluetooth.gatt.GattUuids;

import app.hub.HubRemoteId;
import app.hub.SwitchDevice;

import java.time.LocalTime;
import java.util.Objects;
import java.util.Optional;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;

import app.reflect.ElectricValues;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import model.HubVersion;

import androidx.collection.SparseArrayCompat;

import no.nordicsemi.android.ble.Request;
import no.nordicsemi.android.ble.Operation;

import app.observers.StateMachine;

import protocol.BatteryMessages;
import protocol.CommandBuilder;
import app.protocol.message.CommandEncoder;
import app.protocol.message.MessageParser;
import protocol.MoonrayBoostMessages;
import protocol.MoonrayMessages;
import protocol.ResponseMessages;
import protocol.SwitcherMessages;
import protocol.VoltmeterMessages;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.ConnectRequest;
import no.nordicsemi.android.ble.RequestQueue;
import no.nordicsemi.android.ble.WaitForValueChangedRequest;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.DataMerger;
import timber.log.Timber;

/**
 * Every ((HubSessionCallbacks) callbacks) cast in this class relies on the constructor storing a
 * HubSessionCallbacks in the inherited callbacks field. The per-handle sets and deviceTable are
 * changed only from request callbacks and the public ControllerApi entry points shown here.
 */
public final class MultiplexerDevice extends BleSession implements ControllerApi {

    private static final String BLE_MULTIPLEX_TAG = "ble_multiplex";

    /**
     * The only reader is connectWithDefaultTimeout, which uses it as the connect timeout for a hub
     * that is not bonded.
     */
    private static final long RECONNECT_DELAY_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * 2 s = 2,000 ms. This limit applies to the user-triggered command writes in writeValue,
     * writeFlag and forget. The subscription reads use WRITE_TIMEOUT_MS instead.
     */
    private static final long SUBSCRIBE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(2);
    /**
     * 4 s = 4,000 ms. This is the reply timeout for the table sync, the hub information fetch, and
     * the address and attribute reads.
     */
    private static final long WRITE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(4);
    /**
     * 5 s = 5,000 ms. scheduleRecovery passes it to scheduleReconnect, and only when
     * auto-reconnect is enabled.
     */
    private static final long RECOVERY_DELAY_MS = TimeUnit.SECONDS.toMillis(5);
    /**
     * connect() ignores calls made within 1,000 ms of its last accepted call. The equality case is
     * ignored as well.
     */
    private static final long RECONNECT_GUARD_MS = TimeUnit.SECONDS.toMillis(1);



    /**
     * This listener is installed on statusCharacteristic indications by onBondRequested, after
     * those indications are enabled. It is the path by which the hub announces that its device
     * table may have changed.
     */
    private final AbstractScanCallback multiplexerListener = new AbstractScanCallback() {

        @Override
        protected void onSessionStart() {
            // The sync request carries the current tableVersion, so the hub's reply can be judged
            // as the same table or a changed one.
            resyncTables();
        }

        @Override
        protected void onSessionEnd() {
            // Passing false means that no resync is scheduled once this fetch ends, unlike the
            // fetch made at connection time.
            fetchHubInformation(false);
        }

        @Override
        protected void onErrorCode(int errorCode) {
            Timber.tag(BLE_MULTIPLEX_TAG).w("[%s] Failed to handle an event: %d", getAddress(), errorCode);
        }

    };


    /**
     * onBondDone installs this listener on eventCharacteristic notifications. Each decoded event
     * already carries its handle and is passed on to HubSessionCallbacks without any further
     * lookup here.
     */
    private final ControllerPacketHandler eventListener = new ControllerPacketHandler() {

        @Override
        public void onSlotInfo(byte handle, MessageParser.ResultHandler.ScheduleEntry info) {
            ((HubSessionCallbacks) callbacks).onSlotInfo(handle, info);
        }

        @Override
        public void onTimeSpan(byte handle, int first, int second, boolean firstFlag, boolean secondFlag) {
            ((HubSessionCallbacks) callbacks).onTimeSpan(handle, first, second, firstFlag, secondFlag);
        }

        @Override
        public void onWindow(byte handle, int index, LocalTime startTime, LocalTime endTime) {
            ((HubSessionCallbacks) callbacks).onWindow(handle, index, startTime, endTime);
        }

        @Override
        public void onRange(byte handle, Temperature first, Temperature second, Temperature third, Temperature fourth) {
            ((HubSessionCallbacks) callbacks).onRange(handle, first, second, third, fourth);
        }

        @Override
        public void onLevel(byte handle, Temperature level) {
            ((HubSessionCallbacks) callbacks).onLevel(handle, level);
        }

        @Override
        public void onList(byte handle, int count, List list) {
            ((HubSessionCallbacks) callbacks).onEntries(handle, count, list);
        }

        // For example, first=1, second=2, third=3 and fourth=4 reach the callback as 2, 3, 1, 4.
        @Override
        public void onWindow(byte handle, int first, int second, int third, int fourth) {
            // The event carries the state of charge, voltage, current and remaining time (as
            // BaseDeviceEntity.encodeRemainingTime writes them); onWindow takes the voltage, current,
            // state of charge and remaining time.
            ((HubSessionCallbacks) callbacks).onWindow(handle, second, third, first, fourth);
        }

        @Override
        public void onCode(byte handle, int code) {
            ((HubSessionCallbacks) callbacks).onCode(handle, code);
        }

        @Override
        public void onStatusInfo(byte handle, MessageParser.ResultHandler.StatusRecord status) {
            ((HubSessionCallbacks) callbacks).onStatusInfo(handle, status);
        }

        @Override
        public void onEntry(byte handle, int first, int second, Temperature temperature, int third, int fourth) {
            ((HubSessionCallbacks) callbacks).onSpanInfo(handle, first, second, temperature, third, fourth);
        }

        @Override
        public void onSpan(byte handle, int first, int second, int third) {
            ((HubSessionCallbacks) callbacks).onSpan(handle, first, second, third);
        }

        @Override
        public void onFlags(byte handle, boolean[] flags) {
            ((HubSessionCallbacks) callbacks).onFlags(handle, flags);
        }

        @Override
        public void onDuration(byte handle, long duration) {
            ((HubSessionCallbacks) callbacks).onDuration(handle, duration);
        }

        @Override
        public void onMap(byte handle, int index, Map map) {
            ((HubSessionCallbacks) callbacks).onMap(handle, index, map);
        }

        @Override
        public void onSignal(byte handle, SignalStrength signal) {
            ((HubSessionCallbacks) callbacks).onSignal(handle, signal);
        }

        @Override
        public void onSetting(byte handle, ElectricValues values) {
            ((HubSessionCallbacks) callbacks).onSetting(handle, values);
        }

        @Override
        public void onEnabled(byte handle, boolean enabled) {
            ((HubSessionCallbacks) callbacks).onEnabled(handle, enabled);
        }

        @Override
        public void onCount(byte handle, int count) {
            ((HubSessionCallbacks) callbacks).onCount(handle, count);
        }

        @Override
        public void onPairInfo(byte handle, ElectricValues values) {
            ((HubSessionCallbacks) callbacks).onPairInfo(handle, values);
        }

        @Override
        public void onSchedule(byte handle, Map schedule) {
            ((HubSessionCallbacks) callbacks).onSchedule(handle, schedule);
        }

        @Override
        protected Optional<Device> findHandler(byte handle) {
            // The lookup reads the live deviceTable, so a handle that syncDeviceTable has dropped
            // resolves to an empty Optional.
            return Optional.ofNullable((Device) deviceTable.get(handle));
        }

        @Override
        public void onPair(byte handle, int first, int second) {
            ((HubSessionCallbacks) callbacks).onPair(handle, first, second);
        }

        @Override
        protected void onError(int errorCode) {
            Timber.tag(BLE_MULTIPLEX_TAG).w("[%s] Failed to handle an event: %d", deviceAddress, errorCode);
        }

        @Override
        public void onReading(byte handle, int index, Temperature voltage, ElectricValues current) {
            ((HubSessionCallbacks) callbacks).onReading(handle, index, voltage, current);
        }

    };


    /**
     * Maps each handle, stored as an int key from the byte, to a VirtualDevice. syncDeviceTable
     * replaces the whole table, while getDevice, findHandle and the packet handlers read it.
     */
    private final SparseArrayCompat deviceTable;
    /**
     * Caches logical id to Byte handle for getHandle. It is cleared whenever syncDeviceTable
     * replaces deviceTable, so cached handles never outlive the table they came from.
     */
    private final Map handleByName;
    /**
     * Holds the handles whose address read has succeeded. initializeDevice uses it to move a
     * handle from the address read to the subscription step.
     */
    private final Set initializedHandles;
    /**
     * Holds the handles whose whole subscription queue finished. Entries are dropped on
     * unsubscribe success, on table removal and when services are invalidated.
     */
    private final Set subscribedHandles;
    /**
     * Holds logical ids that must not be initialized. writeRequest and onDisable add ids to it,
     * and only writeCommand removes them.
     */
    private final Set pendingNames;
    /**
     * notifyCharacteristic is config characteristic 1. It carries the replies to every write on
     * commandCharacteristic, and waitForNotification listens on it.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * commandCharacteristic is the writable config characteristic 2. It carries every
     * handle-addressed frame that commandEncoder builds.
     */
    private BluetoothGattCharacteristic commandCharacteristic;
    private BluetoothGattCharacteristic eventCharacteristic;
    /**
     * The response and request characteristics form the hub-level channel: frames from
     * requestEncoder are written to one, and the sync replies come back on the other.
     */
    private BluetoothGattCharacteristic responseCharacteristic;
    private BluetoothGattCharacteristic requestCharacteristic;
    private BluetoothGattCharacteristic statusCharacteristic;
    /**
     * versionCharacteristic is the alarm characteristic when present, otherwise the temp
     * characteristic. initialize reads it once per connection.
     */
    private BluetoothGattCharacteristic versionCharacteristic;
    /**
     * hubCharacteristic stays null unless isOptionalServiceSupported finds a readable log
     * characteristic. The hub name read is skipped when it is null.
     */
    private BluetoothGattCharacteristic hubCharacteristic;
    /**
     * Builds the payloads inside the handle commands: value flags for writeValue, on/off flags for
     * writeFlag, and the default payload for forget. commandEncoder.buildCommand then frames them.
     */
    private final CommandEncoder subscriptionEncoder;
    /**
     * Frames handle-addressed commands and attribute requests for commandCharacteristic.
     */
    private final CommandBuilder commandEncoder;
    /**
     * Builds the hub-level sync, ack and status frames for requestCharacteristic.
     */
    private final MessageEncoder requestEncoder;
    /**
     * getGattCallback creates this lazily, and close resets it so that the next session gets a new
     * instance.
     */
    private BleGattCallback gattCallbacks;
    /**
     * Holds the last table version adopted from the hub; it starts at 0. Only onMismatch changes
     * it, and resyncTables sends it.
     */
    private int tableVersion = 0;
    /**
     * Holds the elapsedRealtime of the last connect() call that reached super.connect.
     * onServicesInvalidated resets it to 0.
     */
    private long lastDisconnectTime;


    public MultiplexerDevice(Context context, String logId, PhysicalDevice physicalDevice, StateMachine handler) {
        super(context, logId, physicalDevice.deviceAddress(), handler);
        // Guava throws IllegalArgumentException for any other physical device type, so no session
        // object is created for it.
        Preconditions.checkArgument(physicalDevice.type() == PhysicalDeviceType.Multiplexer);
        // The casts everywhere else in the class depend on this assignment being a
        // HubSessionCallbacks.
        this.callbacks = new HubSessionCallbacks(this, physicalDevice);
        this.requestEncoder = new MessageEncoder();
        this.commandEncoder = new CommandBuilder();
        this.subscriptionEncoder = new CommandEncoder();
        this.deviceTable = new SparseArrayCompat();
        this.handleByName = new HashMap();
        this.initializedHandles = new HashSet<>();
        this.subscribedHandles = new HashSet<>();
        this.pendingNames = Sets.newHashSet();
    }

    @Override
    protected void connectWithDefaultTimeout(boolean isReconnect) {
        // When isBonded() is false, RECONNECT_DELAY_MS (120,000 ms) is passed as the connect timeout
        // instead of the default.
        if (isBonded()) {
            super.connectWithDefaultTimeout(isReconnect);
        } else {
            connectWithTimeout(isReconnect, RECONNECT_DELAY_MS);
        }
    }

    /**
     * On API 34 and later the connect request is switched to autoConnect. On earlier versions the
     * request is left unchanged.
     */
    @Override
    protected void onConnectionAttempt(BluetoothDevice device, ConnectRequest retry) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            retry.useAutoConnect(true);
        }
    }

    @Override
    protected void notifyDisconnected(ConnectionFailure failure) {
        ((HubSessionCallbacks) callbacks).onFailure(this, failure);
    }

    /**
     * The checks run in order and the first match returns true. For example, with auto-reconnect
     * on and callbacks neither ready nor connected, the result is false. With auto-reconnect off
     * on API 26 or later, the result is true whatever the callbacks report.
     */
    @Override
    protected boolean shouldAutoConnect() {
        if (!isAutoReconnect() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        if (((HubSessionCallbacks) callbacks).isReady()) {
            return true;
        }
        if (((HubSessionCallbacks) callbacks).isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        // The GATT cache is cleared on disconnect only when the callbacks report connected.
        return ((HubSessionCallbacks) callbacks).isConnected();
    }

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        // The callback is created once and reused until close nulls it.
        if (gattCallbacks == null) {
            gattCallbacks = new BleGattCallback();
        }
        return gattCallbacks;
    }

    private void resyncTables() {
        // The new callback is installed before the write, so the reply is parsed against the
        // tableVersion captured at this moment.
        setNotificationCallback(responseCharacteristic).with(createSyncCallback());
        // On a first connection this encodes version 0, so any table the hub holds should come
        // back as a mismatch.
        byte[] syncMessage = requestEncoder.encodeValue(new IntPayload(tableVersion));
        // The write triggers the wait for a notification on responseCharacteristic. No reply
        // within 4,000 ms, or a write failure, ends in onSyncTablesFailed.
        waitForNotification(responseCharacteristic).trigger(writeCharacteristic(requestCharacteristic, syncMessage)).timeout(WRITE_TIMEOUT_MS).fail(this::onSyncTablesFailed).enqueue();
    }

    private HubDeviceManager createSyncCallback() {
        // HubDeviceManager receives the version captured here. It calls onMatch or onMismatch
        // depending on the hub's answer, and passes a remote id to onError.
        return new HubDeviceManager(tableVersion) {

            @Override
            public void onRequestFailed(BluetoothDevice device, int errorCode) {
                Timber.tag(BLE_MULTIPLEX_TAG).w("[%s] Devices sync has failed: %d", deviceAddress, errorCode);
            }

            @Override
            protected void onMatch() {
                // %08x zero-pads the version to 8 hex digits; for example 255 is logged as
                // 000000ff.
                Timber.tag(BLE_MULTIPLEX_TAG).i("[%s] Devices synced (same): version=%08x", deviceAddress, MultiplexerDevice.this.tableVersion);
                int count = deviceTable.size();
                // The table is unchanged, so every known handle goes through initializeDevice
                // again. After a reconnect has cleared the handle sets, each device is read and
                // subscribed afresh; a handle that is still subscribed is skipped.
                for (int i = 0; i < count; i++) {
                    byte handle = (byte) deviceTable.keyAt(i);
                    VirtualDevice device = (VirtualDevice) deviceTable.valueAt(i);
                    initializeDevice(handle, device);
                }
            }

            @Override
            protected void onMismatch(SparseArrayCompat table, int tableVersion) {
                Timber.tag(BLE_MULTIPLEX_TAG).i("[%s] Devices synced (changed): count=%d version=%08x", deviceAddress, table.size(), tableVersion);
                SparseArrayCompat removed = new SparseArrayCompat();
                SparseArrayCompat removedNames = new SparseArrayCompat();
                SparseArrayCompat added = new SparseArrayCompat();
                SparseArrayCompat updated = new SparseArrayCompat();
                // reconcile fills the four arrays from the old and new tables, and syncDeviceTable
                // then consumes them in that order.
                reconcile(deviceTable, table, removed, removedNames, added, updated);
                syncDeviceTable(removed, removedNames, added, updated);
                // The version is adopted only after syncDeviceTable returns. If it throws, the old
                // version stays, and the next resync asks the hub again.
                MultiplexerDevice.this.tableVersion = tableVersion;
            }

            @Override
            protected void onError(String remoteId) {
                ((HubSessionCallbacks) callbacks).onRemoteIdChanged(MultiplexerDevice.this, remoteId != null ? HubRemoteId.of(remoteId) : null);
            }

        };
    }

    private DataReceivedCallback createHubNameCallback() {
        // The name read from hubCharacteristic is reported as a rename of this hub.
        return new HubNameCallback() {

            @Override
            public void onReceived(String name) {
                Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Hub name is received: %s", deviceAddress, name);
                ((HubSessionCallbacks) callbacks).onDeviceRenamed(MultiplexerDevice.this, name);
            }

            @Override
            protected void onInvalidData(int status, Data data) {
                Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Bonding request has failed: %s", deviceAddress, data);
                ((HubSessionCallbacks) callbacks).setReady(true);
                disconnectWithReason(ConnectionFailure.Rejected);
            }

        };
    }

    private DataReceivedCallback createHubVersionCallback() {
        return new HubVersionCallback() {

            @Override
            public void onReceived(HubVersion version) {
                Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Bonding request has succeeded", deviceAddress);
                Timber.tag(BLE_MULTIPLEX_TAG).i("[%s] proto=%d, hw=%d, sw=%d", deviceAddress, version.protocolVersion(), version.hardwareVersion(), version.softwareVersion());
                // Only protocol version 2 keeps the session; for example a reply with protocol 3
                // disconnects with UnsupportedModel. The hardware and software versions are only
                // logged.
                if (version.protocolVersion() != 2) {
                    disconnectWithReason(ConnectionFailure.UnsupportedModel);
                }
            }

            @Override
            protected void onInvalidData(int status, Data data) {
                Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Bonding request has failed: %s", deviceAddress, data);
                ((HubSessionCallbacks) callbacks).setReady(true);
                disconnectWithReason(ConnectionFailure.Rejected);
            }

        };
    }

    /**
     * Removed devices lose their per-handle state and are reported to the listener; removedNames
     * entries lose only their state. Added and updated devices start initialization, and then
     * deviceTable is rebuilt from exactly the added and updated entries. When a handle appears in
     * both, updated wins, because its putAll runs second.
     */
    private void syncDeviceTable(SparseArrayCompat removed, SparseArrayCompat removedNames, SparseArrayCompat added, SparseArrayCompat updated) {
        for (int i = 0, count = removed.size(); i < count; i++) {
            byte handle = (byte) removed.keyAt(i);
            VirtualDevice device = (VirtualDevice) removed.valueAt(i);
            // The byte autoboxes to Byte, which matches the Byte values that add stored.
            subscribedHandles.remove(handle);
            initializedHandles.remove(handle);
            // The listener takes a changed feature as a removed one (HubSessionCallbacks and
            // DeviceManager log and apply it so), and a removed one as an update.
            ((HubSessionCallbacks) callbacks).onFeatureChanged(this, device);
        }
        for (int i = 0, count = removedNames.size(); i < count; i++) {
            byte handle = (byte) removedNames.keyAt(i);
            subscribedHandles.remove(handle);
            initializedHandles.remove(handle);
        }
        for (int i = 0, count = added.size(); i < count; i++) {
            // These calls only queue requests. Their replies resolve handles through getDevice
            // after the table below has been replaced, so they see the new table.
            initializeDevice((byte) added.keyAt(i), (VirtualDevice) added.valueAt(i));
        }
        for (int i = 0, count = updated.size(); i < count; i++) {
            initializeDevice((byte) updated.keyAt(i), (VirtualDevice) updated.valueAt(i));
        }
        // handleByName is cleared together with the table, because a logical id may now map to a
        // different handle.
        deviceTable.clear();
        handleByName.clear();
        deviceTable.putAll(added);
        deviceTable.putAll(updated);
        ((HubSessionCallbacks) callbacks).restoreDevices(deviceTable);
    }

    /**
     * Each call advances a handle by at most one stage. For example, a new handle 3 first gets an
     * address read; that read's success marks it initialized and calls back here, which queues
     * subscribeDevice; the final step of that queue marks it subscribed, and later calls do
     * nothing. A pending logical id stops the handle at any stage.
     */
    private void initializeDevice(byte handle, VirtualDevice physicalDevice) {
        String logicalId = physicalDevice.getLogicalId();
        if (pendingNames.contains(logicalId)) {
            Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Skipping initialization for device handle %d", deviceAddress, handle);
            return;
        }
        if (!initializedHandles.contains(handle)) {
            Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Starting initialization for device handle %d", deviceAddress, handle);
            readDeviceAddress(handle, logicalId);
            return;
        }
        if (!subscribedHandles.contains(handle)) {
            Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Starting subscription for device handle %d", deviceAddress, handle);
            subscribeDevice(handle, physicalDevice);
        }
    }

    private void fetchHubInformation(boolean restart) {
        setNotificationCallback(responseCharacteristic).with(createSyncCallback());
        // This sends an ack frame instead of a versioned request, and the same sync callback
        // handles the reply.
        byte[] noMapMessage = requestEncoder.encodeAck();
        // With restart set, a resync follows whether the fetch succeeds or fails; without it,
        // nothing follows.
        Runnable callback = restart ? this::scheduleSyncRetry : MultiplexerDevice::noOp;
        waitForNotification(responseCharacteristic).trigger(writeCharacteristic(requestCharacteristic, noMapMessage)).timeout(WRITE_TIMEOUT_MS).fail((device, status) -> onHubInfoFailed(restart, callback, device, status)).done(device -> runCallback(callback, device)).enqueue();
    }

    private void scheduleSyncRetry() {
        // A 10 ms sleep is queued, and its completion calls resyncTables. The versioned sync is
        // therefore queued after the ack exchange has ended.
        sleep(10L).done(this::onSyncRetry).enqueue();
    }

    private void readDeviceAddress(byte handle, String logicalId) {
        // Attribute 4 is requested for the handle, and the reply is parsed by the EventForwarder
        // below.
        byte[] request = commandEncoder.buildAttributeRequest(handle, (byte) 4);
        waitForNotification(notifyCharacteristic).trigger(writeCharacteristic(commandCharacteristic, request)).timeout(WRITE_TIMEOUT_MS).fail((device, status) -> onAddressReadFailed(handle, logicalId, device, status)).with(new EventForwarder() {

            @Override
            public void onPhysicalAddress(byte targetHandle, String address, PhysicalDeviceType deviceType) {
                // A reply for another handle means the request and reply streams are out of step,
                // so the session is recovered instead of guessing.
                if (handle != targetHandle) {
                    Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Device handle mismatch in a response: %d != %d", deviceAddress, handle, targetHandle);
                    scheduleRecovery();
                    return;
                }
                // The id is checked again because writeRequest may have marked it pending after
                // this read was queued. The handle then stays uninitialized.
                if (pendingNames.contains(logicalId)) {
                    return;
                }
                // The parent updates the device's address and physical type, then reports them
                // through onInfo.
                super.onPhysicalAddress(targetHandle, address, deviceType);
                // getDevice throws IllegalStateException if the handle left deviceTable while the
                // read was in flight.
                VirtualDevice findDevice = getDevice(targetHandle);
                Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Initialized address '%s' for device %s with handle %d", deviceAddress, address, findDevice.getLogicalId(), handle);
                initializedHandles.add(targetHandle);
                ((HubSessionCallbacks) callbacks).onFeatureAdded(MultiplexerDevice.this, findDevice);
                // This re-entry moves the freshly initialized handle on to its subscription.
                initializeDevice(targetHandle, findDevice);
            }

            @Override
            protected void onError(int status) {
                Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed to read address for handle %d: %d", deviceAddress, handle, status);
                // A reply that cannot be parsed drops the whole session instead of just retrying
                // this handle.
                scheduleRecovery();
            }

        }).enqueue();
    }

    private void unsubscribeDevice(byte handle) {
        byte[] message = this.commandEncoder.buildUnsubscribe(handle);
        // The write does not wait for a reply. A failure is only logged, so the handle stays in
        // subscribedHandles. initializedHandles is left unchanged, so a later writeCommand goes
        // straight to subscribing.
        writeCharacteristic(this.commandCharacteristic, message).done((device) -> onUnsubscribed(handle, device)).fail((device, status) -> onUnsubscribeFailed(handle, device, status)).enqueue();
    }

    /**
     * Steps are queued in order: the event-subscription command, one read per attribute, then a
     * final 1 ms sleep step (Nordic 2.7 never completes a zero sleep) whose success marks the handle
     * subscribed. Any failing step goes through
     * onSubscribeFailed. A partial run therefore leaves the handle unsubscribed, and the next
     * initializeDevice subscribes it again.
     */
    private void subscribeDevice(byte handle, VirtualDevice physicalDevice) {
        Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Preparing subscription for device '%s' with handle %d", deviceAddress, physicalDevice.getLogicalId(), handle);
        // Requests in an atomic queue run with no other request between them, so the subscription
        // steps for one handle are not interleaved with other traffic.
        RequestQueue queue = beginAtomicRequestQueue();
        // All steps share one failure path. It captures the queue so that the first failure can
        // cancel the remaining steps.
        FailCallback error = (device, status) -> onSubscribeFailed(physicalDevice, handle, queue, device, status);
        // buildReadRequest can throw for an unsupported type before anything is enqueued, and then
        // nothing is sent for this handle.
        queue.add((Operation) buildReadRequest(handle, physicalDevice, error));
        for (Request request : buildAttributeReads(handle, physicalDevice, error)) {
            queue.add((Operation) request);
        }
        queue.add(sleep(1L).fail(error).done(device -> onSubscribed(physicalDevice, handle, device)));
        queue.enqueue();
    }

    /**
     * The command bytes are picked by category and then by physical type, and framed with the
     * handle. The write returned here is not yet queued. Its success only logs, and its failure
     * goes to the shared queue callback.
     */
    private Request buildReadRequest(byte handle, VirtualDevice physicalDevice, FailCallback error) {
        // Only the listed categories and physical types can be subscribed. Anything else throws
        // here, synchronously inside subscribeDevice, before queue.enqueue() is reached.
        byte[] command = switch (physicalDevice.getCategory()) {
            case Battery -> {
                // Every Battery and PeldevikController device must be a SwitchDevice; any other
                // class fails this cast with ClassCastException.
                PhysicalDeviceType type = ((SwitchDevice) physicalDevice).getPhysicalType();
                if (type == PhysicalDeviceType.ValbeVex) {
                    yield BatteryMessages.SMART_BATTERY_COMMAND;
                }
                if (type != PhysicalDeviceType.SmartLiBms) {
                    throw new IllegalStateException("Unexpected type: " + type);
                }
                yield BatteryMessages.SMART_LI_BMS_COMMAND;
            }
            case Voltmeter -> VoltmeterMessages.VOLTMETER_COMMAND;
            case PeldevikController -> {
                PhysicalDeviceType type = ((SwitchDevice) physicalDevice).getPhysicalType();
                yield switch (type) {
                    case Peldevik, BlackPeldevik -> MoonrayMessages.PELDEVIK_COMMAND;
                    case PeldevikBoost -> MoonrayBoostMessages.PELDEVIK_BOOST_COMMAND;
                    default -> throw new IllegalStateException("Unexpected type: " + type);
                };
            }
            case Switcher -> SwitcherMessages.SWITCHER_COMMAND;
            default -> throw new IllegalStateException("Unexpected value: " + physicalDevice.getCategory());
        };
        // buildMessage puts the handle in front of the type-specific command, so the hub routes
        // the command to that sub-device.
        byte[] message2 = commandEncoder.buildMessage(handle, command);
        return writeCharacteristic(commandCharacteristic, message2).done(device -> onEventsSubscribed(physicalDevice, handle, device)).fail((device, status) -> onEventSubscribeFailed(physicalDevice, handle, error, device, status));
    }

    /**
     * The result is the name read followed by one read per listed attribute id. For example, a
     * Voltmeter yields five reads, for ids 2, 1, 10, 3 and 5, and a SmartLiBms yields nine.
     */
    private Collection<Request> buildAttributeReads(byte handle, VirtualDevice physicalDevice, FailCallback error) {
        // Attribute ids read after subscribing, per device type.
        byte[] attributes = switch (physicalDevice.getCategory()) {
            case Battery -> {
                PhysicalDeviceType type = ((SwitchDevice) physicalDevice).getPhysicalType();
                if (type == PhysicalDeviceType.ValbeVex) {
                    // ValbeVex lists seven ids, so with the name read it gets eight reads. Its
                    // list leaves out 13, which SmartLiBms includes.
                    yield new byte[] {1, 10, 11, 12, 3, 5, 14};
                }
                if (type != PhysicalDeviceType.SmartLiBms) {
                    throw new IllegalStateException("Unexpected type: " + type);
                }
                yield new byte[] {1, 10, 11, 12, 13, 14, 3, 5};
            }
            case Voltmeter -> new byte[] {1, 10, 3, 5};
            case PeldevikController -> {
                PhysicalDeviceType type = ((SwitchDevice) physicalDevice).getPhysicalType();
                yield switch (type) {
                    case Peldevik, BlackPeldevik -> new byte[] {1, 10, 11, 12, 13, 14, 3, 5};
                    case PeldevikBoost -> new byte[] {1, 3, 5, 10, 11, 12};
                    default -> throw new IllegalStateException("Unexpected type: " + type);
                };
            }
            case Switcher -> new byte[] {1, 10, 11, 3, 5};
            default -> throw new IllegalStateException("Unexpected value: " + physicalDevice.getCategory());
        };
        // The list ends one entry longer than this capacity because of the name read, and
        // ArrayList grows to fit it.
        Collection<Request> requests = new ArrayList<>(attributes.length);
        // The device's name (attribute 2), which the hub holds, goes to onName.
        requests.add(buildAttributeRead((byte) 2, handle, physicalDevice, error));
        for (byte attribute : attributes) {
            requests.add(buildAttributeRead(attribute, handle, physicalDevice, error));
        }
        return requests;
    }

    private WaitForValueChangedRequest buildAttributeRead(byte attribute, byte handle, VirtualDevice physicalDevice, FailCallback error) {
        // Each read is its own write on commandCharacteristic plus a wait of up to 4,000 ms for
        // the matching notification.
        byte[] message = commandEncoder.buildAttributeRequest(handle, attribute);
        ExtendedPacketHandler packetHandler = new EventForwarder() {

            @Override
            public void onPhysicalAddress(byte targetHandle, String address, PhysicalDeviceType deviceType) {
                // The parent stores the address and type on the device model before the listener
                // is told.
                super.onPhysicalAddress(targetHandle, address, deviceType);
                Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Read physical address '%s' and type '%s' of device handle %d", deviceAddress, address, deviceType, targetHandle);
                VirtualDevice device = getDevice(targetHandle);
                ((HubSessionCallbacks) callbacks).onFeatureRemoved(MultiplexerDevice.this, device);
            }

            @Override
            public void onName(byte targetHandle, String name) {
                // The parent stores the name on the device model and reports it through onLabel
                // before the listener call below.
                super.onName(targetHandle, name);
                Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Read physical name '%s' of device handle %d", deviceAddress, name, targetHandle);
                VirtualDevice device = getDevice(targetHandle);
                ((HubSessionCallbacks) callbacks).onFeatureRemoved(MultiplexerDevice.this, device);
            }

            @Override
            protected void onError(int status) {
                Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed to read an attribute %d of '%s' with handle %d: %d", deviceAddress, attribute, physicalDevice.getLogicalId(), handle, status);
                // Status -4 is only logged. Any other status also starts recovery, on top of the
                // failure path of the queue.
                if (status != -4) {
                    scheduleRecovery();
                }
            }

        };
        // A request failure or timeout goes through onAttributeReadFailed to the shared queue
        // callback, which cancels the rest of the subscription.
        WaitForValueChangedRequest request = waitForNotification(notifyCharacteristic).trigger(writeCharacteristic(commandCharacteristic, message)).timeout(WRITE_TIMEOUT_MS).fail((device, status) -> onAttributeReadFailed(attribute, physicalDevice, handle, error, device, status)).with(packetHandler);
        // When the result is non-null, the merger lets the request join a reply split over several
        // notifications before the handler parses it. Categories without a merger parse each
        // single notification.
        DataMerger dataCallback = packetHandler.findBatteryInfo(physicalDevice.getCategory(), handle);
        if (dataCallback != null) {
            request.merge(dataCallback);
        }
        return request;
    }

    private void scheduleRecovery() {
        // The disconnect happens in every case, and the reconnect is scheduled only when
        // auto-reconnect is on.
        requestDisconnect();
        if (isAutoReconnect()) {
            scheduleReconnect(RECOVERY_DELAY_MS);
        }
    }

    private static void noOp() {
        // Do nothing.
    }

    /**
     * This adapts a Runnable to the done callback and ignores the device.
     */
    private static void runCallback(Runnable callback, BluetoothDevice device) {
        callback.run();
    }

    private void onAttributeReadFailed(byte attribute, VirtualDevice physicalDevice, byte handle, FailCallback error, BluetoothDevice device, int status) {
        Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed (request) to read attribute %d of '%s' with handle %d: %d", deviceAddress, attribute, physicalDevice.getLogicalId(), handle, status);
        // Forwarding to the shared callback makes a failed attribute read cancel and retry, or
        // recover, the whole subscription.
        error.onRequestFailed(device, status);
    }

    private void onSubscribeFailed(VirtualDevice physicalDevice, byte handle, RequestQueue queue, BluetoothDevice device, int status) {
        Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed to subscribe device '%s' with handle %d: %d", deviceAddress, physicalDevice.getLogicalId(), handle, status);
        // The queue is cancelled first, so no later step of the failed run executes.
        queue.cancel();
        // Status -5, which this class elsewhere turns into a TimeoutException, restarts the whole
        // subscription from its first step. Other statuses drop the session.
        if (status == -5) {
            subscribeDevice(handle, physicalDevice);
        } else {
            scheduleRecovery();
        }
    }

    private void onAddressReadFailed(byte handle, String name, BluetoothDevice device, int status) {
        Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed to read address of device with handle %d: %d", deviceAddress, handle, status);
        // Status -5 repeats the same address read, and other statuses recover the session.
        if (status == -5) {
            readDeviceAddress(handle, name);
        } else {
            scheduleRecovery();
        }
    }

    private void onSubscribed(VirtualDevice physicalDevice, byte handle, BluetoothDevice device) {
        Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Successfully subscribed device '%s' with handle %d", deviceAddress, physicalDevice.getLogicalId(), handle);
        // This runs only from the last step of the queue, so reaching it means every earlier step
        // succeeded.
        subscribedHandles.add(handle);
    }

    private void onUnsubscribed(byte handle, BluetoothDevice device) {
        Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Successfully unsubscribed from events of handle %d", deviceAddress, handle);
        // The handle stays in initializedHandles, so resubscribing skips the address read.
        subscribedHandles.remove(handle);
    }

    private void onUnsubscribeFailed(byte handle, BluetoothDevice device, int status) {
        Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed to unsubscribe from events of handle %d: %d", deviceAddress, handle, status);
    }

    private void onSyncTablesFailed(BluetoothDevice device, int error) {
        Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed to sync tables: %d", deviceAddress, error);
        // Each -5 failure resends the same versioned request, and other errors recover the
        // session.
        if (error == -5) {
            resyncTables();
        } else {
            scheduleRecovery();
        }
    }

    private void onSyncRetry(BluetoothDevice device) {
        resyncTables();
    }

    private void onHubInfoFailed(boolean restart, Runnable callback, BluetoothDevice device, int error) {
        Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed to fetch hub information: %d", getAddress(), error);
        if (error == -5) {
            fetchHubInformation(restart);
            return;
        }
        // The callback runs on every failure other than -5, whose resent fetch runs it instead. A
        // restart resync is therefore scheduled once whichever way the fetch ends.
        callback.run();
    }

    private Throwable sessionError() {
        return new NotConnectedException(deviceAddress, this);
    }

    /**
     * The supplier is called for each subscriber, so each one gets a new NotConnectedException.
     */
    private Single sessionReadyFuture() {
        return Single.error(() -> sessionError());
    }

    private Completable failedSession() {
        return sessionReadyFuture().ignoreElement();
    }

    private void readHubInfo(SingleEmitter handler) {
        // RSSI is read from the link to the hub itself, not from any sub-device.
        readRssi().with((device, value) -> reportReadSuccess(handler, device, value)).fail((device, errorCode) -> reportReadFailure(handler, device, errorCode)).enqueue();
    }

    private static void reportReadSuccess(SingleEmitter handler, BluetoothDevice device, int value) {
        handler.onSuccess(SignalStrength.fromRssi(value));
    }

    private static void reportReadFailure(SingleEmitter handler, BluetoothDevice device, int code) {
        // -5 becomes a TimeoutException, and any other code becomes an IOException that carries
        // it; for code 19 the message ends in "Failed: 19".
        if (code == -5) {
            handler.onError(new TimeoutException(String.format(Locale.ROOT, "[%s] Timed out", device.getAddress())));
        } else {
            handler.onError(new IOException(String.format(Locale.ROOT, "[%s] Failed: %d", device.getAddress(), Integer.valueOf(code))));
        }
    }

    private void reportSignal(SignalStrength signal) {
        ((HubSessionCallbacks) callbacks).broadcastToDevices(signal);
    }

    private static Throwable invalidSwitcherError(String name) {
        return new IllegalStateException("Invalid device: " + name);
    }

    private CompletableSource reportStatusAsync(boolean on) {
        // The check runs when the deferred Completable is subscribed, not when scan is called.
        if (!isAdapterOn() || !isDeviceReady()) {
            return failedSession();
        }
        return Completable.create(emitter -> reportStatus(on, emitter));
    }

    private void reportStatus(boolean on, CompletableEmitter emitter) {
        byte[] message = requestEncoder.encodeFlag(new BooleanPayload(on));
        BiConsumer<BluetoothDevice, Integer> consumer = asDeviceIdConsumer(emitter);
        // The write does not wait for a reply, so the Completable completes as soon as the write
        // itself succeeds.
        WriteRequest request = writeCharacteristic(requestCharacteristic, message).done((device) -> onStatusReported(emitter, device));
        request.fail(consumer::accept).enqueue();
    }

    private void onStatusReported(CompletableEmitter emitter, BluetoothDevice device) {
        Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Successfully reported status", deviceAddress);
        emitter.onComplete();
    }

    private void onReconnectFailed(String remoteId, BluetoothDevice device, int status) {
        Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed to reconnect device %s: %d", deviceAddress, remoteId, status);
    }

    private void writeValue(byte handle, int i, boolean value, CompletableEmitter emitter) {
        // Command 10 is sent to the handle with a payload of index i and the flag. The hub's reply
        // on notifyCharacteristic completes the emitter.
        byte[] message = commandEncoder.buildCommand(handle, (byte) 10, subscriptionEncoder.encodeValueFlag(i, value));
        BiConsumer<BluetoothDevice, Integer> consumer = asDeviceIdConsumer(emitter);
        WaitForValueChangedRequest written = waitForNotification(notifyCharacteristic).trigger(writeCharacteristic(commandCharacteristic, message)).timeout(SUBSCRIBE_TIMEOUT_MS);
        written.fail(consumer::accept).with(new DeviceCallbackBase() {

            @Override
            protected boolean handleFeature(byte handle, Device device, ByteBuffer data) {
                // Any parsed reply for the handle completes the Completable, without looking at
                // its contents.
                emitter.onComplete();
                return true;
            }

            @Override
            protected void sendError(BluetoothDevice device, int status) {
                // Errors reported while parsing go through the same status mapping as request
                // failures.
                consumer.accept(device, status);
            }

        }).enqueue();
    }

    private static Throwable invalidDeviceError(String name) {
        return new IllegalStateException("Invalid device: " + name);
    }

    private void writeFlag(byte handle, boolean on, CompletableEmitter emitter) {
        // Like writeValue, this sends command 10, but with an on/off payload and without an index.
        byte[] message = commandEncoder.buildCommand(handle, (byte) 10, subscriptionEncoder.encodeFlag(on));
        BiConsumer<BluetoothDevice, Integer> consumer = asDeviceIdConsumer(emitter);
        WaitForValueChangedRequest written = waitForNotification(notifyCharacteristic).trigger(writeCharacteristic(commandCharacteristic, message)).timeout(SUBSCRIBE_TIMEOUT_MS);
        written.fail(consumer::accept).with(new DeviceCallbackBase() {

            @Override
            protected boolean handleFeature(byte handle, Device device, ByteBuffer buffer) {
                emitter.onComplete();
                return true;
            }

            @Override
            protected void sendError(BluetoothDevice device, int status) {
                consumer.accept(device, status);
            }

        }).enqueue();
    }

    @Override
    public Completable connect(String start, boolean end) {
        // Deferral moves the connection and handle checks from this call to subscription time.
        return Completable.defer(() -> readDeviceAsync(start, end));
    }

    @Override
    public void forget(String s) {
        // When not connected, this only starts a connection and returns, so nothing is sent for
        // the device.
        if (!isAdapterOn()) {
            connect();
            return;
        }
        if (!isDeviceReady()) {
            return;
        }
        // A null category lets the lookup match a device of any category.
        Byte handle = getHandle(s, null);
        if (handle == null) {
            Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Unable to reconnect to unknown multiplexed device: %s", deviceAddress, s);
            return;
        }
        // Command 1 is sent with the default payload. Replies are accepted without effect and
        // failures are only logged, so callers get no result.
        byte[] message = commandEncoder.buildCommand(handle, (byte) 1, subscriptionEncoder.encodeDefault());
        waitForNotification(notifyCharacteristic).trigger(writeCharacteristic(commandCharacteristic, message)).timeout(SUBSCRIBE_TIMEOUT_MS).fail((device, status) -> onReconnectFailed(s, device, status)).with(new DeviceCallbackBase() {

            @Override
            protected boolean handleFeature(byte handle, Device physicalDevice, ByteBuffer data) {
                return true;
            }

            @Override
            protected void sendError(BluetoothDevice device, int status) {
                Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed to reconnect device %s: %d", deviceAddress, s, status);
            }

        }).enqueue();
    }

    @Override
    public Completable scan(boolean s) {
        return Completable.defer(() -> reportStatusAsync(s));
    }

    @Override
    public void setListener(ControllerApi.Listener provider) {
        ((HubSessionCallbacks) callbacks).setListener(provider);
    }

    @Override
    public Completable readStatus() {
        // The RSSI is read, broadcast to the devices on success, and its value is then dropped.
        return Single.create(emitter -> readHubInfo(emitter)).doOnSuccess(signal -> reportSignal((SignalStrength) signal)).ignoreElement();
    }

    @Override
    public Completable pairDevice(String name, int i, boolean value) {
        return Completable.defer(() -> switchDeviceAsync(name, i, value));
    }

    @Override
    public void stop() {
        // Calling stop again returns before super.stop and before the listener is cleared.
        if (!isStarted()) {
            return;
        }
        super.stop();
        setListener(null);
    }

    @Override
    public void close() {
        super.close();
        // Dropping the callback makes getGattCallback build a new one for the next session.
        gattCallbacks = null;
    }

    @Override
    public void writeCommand(String name, DeviceCategory physicalDevice) {
        // The pending mark is cleared before the readiness check, so a device requested while
        // offline is initialized by the next table sync.
        pendingNames.remove(name);
        if (!isAdapterOn() || !isDeviceReady()) {
            Timber.tag(BLE_MULTIPLEX_TAG).i("[%s] Subscribe will happen when session is connected/ready: %s", deviceAddress, name);
            return;
        }
        // The category matters only on the first lookup for this id, because getHandle caches the
        // handle it finds.
        Byte handle = getHandle(name, physicalDevice);
        if (handle == null) {
            Timber.tag(BLE_MULTIPLEX_TAG).i("[%s] Subscribe should happen when session is connected/ready: %s", deviceAddress, name);
            return;
        }
        VirtualDevice device = getDevice(handle);
        // The device resumes at whatever stage it reached, address read or subscription.
        initializeDevice(handle, device);
    }

    @Override
    public void writeRequest(String name, DeviceCategory physicalDevice) {
        // The pending mark is set first, so initializeDevice and in-flight address reads skip the
        // device even while offline.
        pendingNames.add(name);
        if (isAdapterOn() && isDeviceReady()) {
            Byte handle = getHandle(name, physicalDevice);
            if (handle == null) {
                Timber.tag(BLE_MULTIPLEX_TAG).i("[%s] Unsubscribe should happen when session is connected/ready: %s", deviceAddress, name);
                return;
            }
            unsubscribeDevice(handle);
        } else {
            Timber.tag(BLE_MULTIPLEX_TAG).i("[%s] Unsubscribe will happen when session is connected/ready: %s", deviceAddress, name);
        }
    }

    /**
     * Reply handlers use this, so a reply for an unknown handle throws inside the callback instead
     * of returning null.
     */
    private VirtualDevice getDevice(byte handle) {
        VirtualDevice physicalDevice = (VirtualDevice) deviceTable.get(handle);
        if (physicalDevice == null) {
            throw new IllegalStateException("No device found for handle: " + handle);
        }
        return physicalDevice;
    }

    /**
     * The scan runs in key order and returns the first handle whose category and logical id both
     * match. Objects.equals lets a null logicalId match a device whose id is null.
     */
    private Byte findHandle(DeviceCategory category, String logicalId) {
        int size = deviceTable.size();
        for (int i = 0; i < size; i++) {
            byte handle = (byte) deviceTable.keyAt(i);
            VirtualDevice device = (VirtualDevice) deviceTable.valueAt(i);
            if ((category == null || category.equals(device.getCategory())) && Objects.equals(logicalId, device.getLogicalId())) {
                return handle;
            }
        }
        return null;
    }

    // Handles are cached by logical id until the device table changes.
    private boolean isAdapterOn() {
        // True once the link is connected, before the setup steps of initialize have finished.
        return isConnected();
    }

    private boolean isDeviceReady() {
        // isReady additionally needs the BleManager initialization to have completed, and every
        // command path requires both checks.
        return isReady();
    }

    private Byte getHandle(String logicalId, DeviceCategory category) {
        // computeIfAbsent records nothing when the lookup returns null, so unknown ids are
        // searched again next time. A found handle is cached for any category; for example, after
        // getHandle("x", Switcher) caches 5, getHandle("x", PeldevikController) also returns 5.
        return (Byte) handleByName.computeIfAbsent(logicalId, key -> findHandle(category, logicalId));
    }

    @Override
    public void connect() {
        if (isAdapterOn()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // For example, with the last accepted call at 10,000 ms, a call at 10,800 is ignored,
        // since 11,000 >= 10,800. A call at 11,001 goes through and becomes the new reference.
        if (lastDisconnectTime + RECONNECT_GUARD_MS >= now) {
            Timber.tag(BLE_MULTIPLEX_TAG).v("[%s] Reconnect disconnected request is ignored, passed %dms", deviceAddress, now - lastDisconnectTime);
            return;
        }
        super.connect();
        lastDisconnectTime = now;
    }

    private CompletableSource readDeviceAsync(String name, boolean on) {
        if (!isAdapterOn() || !isDeviceReady()) {
            return failedSession();
        }
        // Only a PeldevikController device is accepted on the first lookup of this id; an unknown
        // id fails with IllegalStateException.
        Byte handle = getHandle(name, DeviceCategory.PeldevikController);
        if (handle == null) {
            return Completable.error(() -> invalidDeviceError(name));
        }
        return requestBondingSingle(handle, on);
    }

    private Completable requestSwitcherBondingSingle(byte handle, int i, boolean value) {
        return Completable.create(emitter -> writeValue(handle, i, value, emitter));
    }

    private CompletableSource switchDeviceAsync(String name, int i, boolean value) {
        if (!isAdapterOn() || !isDeviceReady()) {
            return failedSession();
        }
        // Only a Switcher device is accepted on the first lookup of this id.
        Byte handle = getHandle(name, DeviceCategory.Switcher);
        if (handle == null) {
            return Completable.error(() -> invalidSwitcherError(name));
        }
        return requestSwitcherBondingSingle(handle, i, value);
    }

    static void failWithDeviceError(CompletableEmitter emitter, BluetoothDevice device, Integer status) {
        Exception error;
        // Status 1 becomes a NotReadyException, -5 a TimeoutException, and any other status an
        // IOException carrying the code, such as "Failed: 3" for status 3.
        if (status.intValue() == 1) {
            error = new NotReadyException(String.format(Locale.ROOT, "[%s] Multiplexer is not ready", device.getAddress()));
        } else {
            if (status.intValue() != -5) {
                emitter.onError(new IOException(String.format(Locale.ROOT, "[%s] Failed: %d", device.getAddress(), status)));
                return;
            }
            error = new TimeoutException(String.format(Locale.ROOT, "[%s] Timed out", device.getAddress()));
        }
        emitter.onError(error);
    }

    private static BiConsumer<BluetoothDevice, Integer> asDeviceIdConsumer(CompletableEmitter emitter) {
        // The returned consumer fails the given emitter with the error that the status maps to.
        return (device, status) -> failWithDeviceError(emitter, device, status);
    }

    private void onEventsSubscribed(VirtualDevice physicalDevice, byte handle, BluetoothDevice device) {
        Timber.tag(BLE_MULTIPLEX_TAG).d("[%s] Successfully subscribed to events of '%s' with handle %d", deviceAddress, physicalDevice.getLogicalId(), handle);
    }

    private void onEventSubscribeFailed(VirtualDevice physicalDevice, byte handle, FailCallback error, BluetoothDevice device, int status) {
        Timber.tag(BLE_MULTIPLEX_TAG).e("[%s] Failed to subscribe to events of '%s' with handle %d: %d", deviceAddress, physicalDevice.getLogicalId(), handle, status);
        // The failure is forwarded so that it cancels the rest of the subscription queue.
        error.onRequestFailed(device, status);
    }

    private Completable requestBondingSingle(byte handle, boolean isConnect) {
        return Completable.create(emitter -> writeFlag(handle, isConnect, emitter));
    }

    /**
     * The base for one-shot command replies. Each subclass decides in handleFeature what a reply
     * to its own command means.
     */
    abstract class DeviceCallbackBase extends PacketDispatcher {

        @Override
        protected final Optional<Device> findFeature(byte handle) {
            // Being final keeps every command reply resolved against the live deviceTable.
            return Optional.ofNullable((Device) deviceTable.get(handle));
        }

    }


    /**
     * Parses attribute replies from notifyCharacteristic and passes them to HubSessionCallbacks.
     * Some overrides also update the VirtualDevice model before telling the listener.
     */
    abstract class EventForwarder extends ExtendedPacketHandler {

        @Override
        public void onString(byte handle, String value) {
            ((HubSessionCallbacks) callbacks).onText(handle, value);
        }

        @Override
        public void onQuad(byte handle, int first, int second, int third, int fourth) {
            ((HubSessionCallbacks) callbacks).onBatteryReadings(handle, first, second, third, fourth);
        }

        @Override
        public void onInt(byte handle, int value) {
            ((HubSessionCallbacks) callbacks).onValue(handle, value);
        }

        @Override
        public void onPhysicalAddress(byte handle, String address, PhysicalDeviceType type) {
            // getDevice throws for an unknown handle, so neither the model update nor onInfo
            // happens in that case.
            getDevice(handle).accept(DefaultDeviceVisitor.switchVisitor(device -> {
                device.setDeviceAddress(address);
                device.setPhysicalType(type);
            }));
            ((HubSessionCallbacks) callbacks).onInfo(handle, address, type);
        }

        @Override
        public void onSetting(byte handle, ElectricValues values) {
            ((HubSessionCallbacks) callbacks).onSetting(handle, values);
        }

        @Override
        public void onRange(byte handle, Temperature first, Temperature second, Temperature third, Temperature fourth) {
            ((HubSessionCallbacks) callbacks).onRange(handle, first, second, third, fourth);
        }

        @Override
        public void onEvent(byte handle, ResponseMessages.EventMessages.EventPayload payload) {
            ((HubSessionCallbacks) callbacks).onGroup(handle, payload);
        }

        @Override
        public void onLevel(byte handle, Temperature level) {
            ((HubSessionCallbacks) callbacks).onLevel(handle, level);
        }

        @Override
        public void onStatus(byte handle, ResponseMessages.StatusMessages.StatusPayload payload) {
            ((HubSessionCallbacks) callbacks).onMeter(handle, payload);
        }

        @Override
        public void onList(byte handle, int count, List list) {
            ((HubSessionCallbacks) callbacks).onEntries(handle, count, list);
        }

        @Override
        public void onCode(byte handle, int code) {
            ((HubSessionCallbacks) callbacks).onCode(handle, code);
        }

        @Override
        public void onEntry(byte handle, int first, int second, Temperature temperature, int third, int fourth) {
            ((HubSessionCallbacks) callbacks).onSpanInfo(handle, first, second, temperature, third, fourth);
        }

        @Override
        public void onFlags(byte handle, boolean[] flags) {
            ((HubSessionCallbacks) callbacks).onFlags(handle, flags);
        }

        @Override
        public void onDuration(byte handle, long duration) {
            ((HubSessionCallbacks) callbacks).onDuration(handle, duration);
        }

        @Override
        public void onMap(byte handle, int index, Map map) {
            ((HubSessionCallbacks) callbacks).onMap(handle, index, map);
        }

        @Override
        public void onSignal(byte handle, SignalStrength signal) {
            ((HubSessionCallbacks) callbacks).onSignal(handle, signal);
        }

        @Override
        public void onElectric(byte handle, ElectricValues values) {
            ((HubSessionCallbacks) callbacks).onModel(handle, values);
        }

        @Override
        public void onCount(byte handle, int count) {
            ((HubSessionCallbacks) callbacks).onCount(handle, count);
        }

        @Override
        public void onPairInfo(byte handle, ElectricValues values) {
            ((HubSessionCallbacks) callbacks).onPairInfo(handle, values);
        }

        @Override
        public void onSchedule(byte handle, Map schedule) {
            ((HubSessionCallbacks) callbacks).onSchedule(handle, schedule);
        }

        @Override
        public void onSpanFlags(byte handle, int first, int second, int third, int fourth, boolean firstFlag, boolean secondFlag) {
            ((HubSessionCallbacks) callbacks).onStatus(handle, first, second, third, fourth, firstFlag, secondFlag);
        }

        @Override
        public void onName(byte handle, String name) {
            // The name is stored on the model before onLabel is reported, so listeners see the
            // updated device.
            getDevice(handle).accept(DefaultDeviceVisitor.switchVisitor(device -> device.setName(name)));
            ((HubSessionCallbacks) callbacks).onLabel(handle, name);
        }

        @Override
        protected final Optional<Device> findHandler(byte handle) {
            return Optional.ofNullable((Device) deviceTable.get(handle));
        }

        @Override
        public void onDisable(byte handle) {
            // The device is marked pending so that it is not initialized again until writeCommand
            // clears the mark. The unsubscribe is then written.
            Device device = getDevice(handle);
            pendingNames.add(device.getLogicalId());
            unsubscribeDevice(handle);
        }

    }


    private final class BleGattCallback extends BleManager.BleManagerGattCallback {

        private BleGattCallback() {
            super();
        }

        @Override
        protected void initialize() {
            // Setup steps are queued in this order: the createBond step only when isBonded() is false, then the
            // version read, then the status, notify, event and response characteristics. Each
            // step's listener is wired only on that step's success. The response step comes last,
            // so fetchHubInformation(true) starts after the others. A failure disconnects with
            // Unauthorized for the createBond step and the version read, and with Rejected otherwise.
            super.initialize();
            if (!MultiplexerDevice.this.isBonded()) {
                // A failed bond disconnects with Unauthorized. The 10 ms pause is queued after the
                // bond step.
                MultiplexerDevice.this.createBond().fail(this::onAuthorizationFailed).enqueue();
                MultiplexerDevice.this.sleep(10L).enqueue();
            }
            // The version read is queued whether or not bonding was queued before it.
            MultiplexerDevice.this.readCharacteristic(versionCharacteristic).with(createHubVersionCallback()).fail(this::onUnauthorizedBond).enqueue();
            MultiplexerDevice.this.sleep(10L).enqueue();
            FailCallback exception = this::onRejectedBond;
            // Enabling status indications installs multiplexerListener, so table-change events are
            // handled only from this point on.
            MultiplexerDevice.this.enableIndications(statusCharacteristic).done(this::onBondRequested).fail(exception).enqueue();
            MultiplexerDevice.this.enableNotifications(notifyCharacteristic).fail(exception).enqueue();
            // Enabling event notifications installs eventListener for sub-device events.
            MultiplexerDevice.this.enableNotifications(eventCharacteristic).done(this::onBondDone).fail(exception).enqueue();
            // This step is queued last among the required ones, and its success starts the first
            // fetch with a resync to follow.
            MultiplexerDevice.this.enableNotifications(responseCharacteristic).done(this::onBondStarted).fail(exception).enqueue();
            // The hub name read is queued only when isOptionalServiceSupported found a readable log
            // characteristic.
            if (hubCharacteristic != null) {
                MultiplexerDevice.this.readCharacteristic(hubCharacteristic).with(createHubNameCallback()).fail(exception).enqueue();
            }
        }

        // Characteristics and per-handle state are dropped when services go away.
        @Override
        protected void onServicesInvalidated() {
            notifyCharacteristic = null;
            commandCharacteristic = null;
            eventCharacteristic = null;
            responseCharacteristic = null;
            requestCharacteristic = null;
            statusCharacteristic = null;
            versionCharacteristic = null;
            hubCharacteristic = null;
            // Clearing these sets makes the next sync re-read and resubscribe every handle.
            // deviceTable, handleByName, pendingNames and tableVersion are kept, so the next
            // resync sends the old version.
            initializedHandles.clear();
            subscribedHandles.clear();
            // With the stored time at 0, the guard in connect() blocks only while elapsedRealtime
            // is at most 1,000 ms.
            lastDisconnectTime = 0L;
        }

        private void onAuthorizationFailed(BluetoothDevice device, int errorCode) {
            MultiplexerDevice.this.disconnectWithReason(ConnectionFailure.Unauthorized);
        }

        private void onRejectedBond(BluetoothDevice device, int status) {
            ((HubSessionCallbacks) callbacks).setReady(true);
            MultiplexerDevice.this.disconnectWithReason(ConnectionFailure.Rejected);
        }

        private void onUnauthorizedBond(BluetoothDevice device, int status) {
            ((HubSessionCallbacks) callbacks).setReady(true);
            MultiplexerDevice.this.disconnectWithReason(ConnectionFailure.Unauthorized);
        }

        private void onBondRequested(BluetoothDevice device) {
            // The listener is installed only once the indications are enabled, so no table-change
            // event reaches it earlier.
            MultiplexerDevice.this.setIndicationCallback(statusCharacteristic).with(multiplexerListener);
        }

        private void onBondDone(BluetoothDevice device) {
            MultiplexerDevice.this.setNotificationCallback(eventCharacteristic).with(eventListener);
        }

        private void onBondStarted(BluetoothDevice device) {
            fetchHubInformation(true);
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt d) {
            boolean result = isValidMultiplexerService(d);
            if (!result) {
                // When the check fails, every service and characteristic is logged before the
                // connection is refused.
                GattUtils.dumpGattServices(BLE_MULTIPLEX_TAG, d);
            }
            return result;
        }

        @Override
        protected boolean isOptionalServiceSupported(BluetoothGatt d) {
            // A missing or unreadable log characteristic returns false and leaves
            // hubCharacteristic as it was.
            BluetoothGattService hubService = d.getService(GattUuids.logServiceUuid);
            if (hubService == null) {
                return false;
            }
            BluetoothGattCharacteristic hubChar = hubService.getCharacteristic(GattUuids.logCharUuid);
            if (!GattUtils.isReadable(hubChar)) {
                return false;
            }
            hubCharacteristic = hubChar;
            return true;
        }

        private boolean isValidMultiplexerService(BluetoothGatt d) {
            // The checks run in order and the first failure returns false. versionCharacteristic
            // is assigned as soon as it passes, while the other six characteristics are assigned
            // only after every check has passed.
            BluetoothGattService mainService = d.getService(GattUuids.mainServiceUuid);
            if (mainService == null) {
                return false;
            }
            BluetoothGattService configService = d.getService(GattUuids.configServiceUuid);
            if (configService == null) {
                return false;
            }
            BluetoothGattCharacteristic one = configService.getCharacteristic(GattUuids.configCharUuid1);
            if (!GattUtils.isReadable(one) || !GattUtils.hasNotifyOrIndicate(one)) {
                return false;
            }
            BluetoothGattCharacteristic three = configService.getCharacteristic(GattUuids.configCharUuid3);
            if (!GattUtils.hasNotifyOrIndicate(three)) {
                return false;
            }
            BluetoothGattCharacteristic two = configService.getCharacteristic(GattUuids.configCharUuid2);
            if (!GattUtils.isWritable(two)) {
                return false;
            }
            BluetoothGattCharacteristic responses = mainService.getCharacteristic(GattUuids.currentCharUuid);
            if (!GattUtils.isReadable(responses) || !GattUtils.hasNotifyOrIndicate(responses)) {
                return false;
            }
            BluetoothGattCharacteristic version = mainService.getCharacteristic(GattUuids.alarmCharUuid);
            // The alarm characteristic is preferred, and the temp characteristic is used only when
            // the alarm one is absent.
            if (version == null) {
                version = mainService.getCharacteristic(GattUuids.tempCharUuid);
            }
            if (!GattUtils.isReadable(version)) {
                return false;
            }
            versionCharacteristic = version;
            BluetoothGattCharacteristic requests = mainService.getCharacteristic(GattUuids.socCharUuid);
            if (!GattUtils.isWritable(requests)) {
                return false;
            }
            BluetoothGattCharacteristic status = mainService.getCharacteristic(GattUuids.voltageCharUuid);
            if (!GattUtils.hasNotifyOrIndicate(status)) {
                return false;
            }
            notifyCharacteristic = one;
            commandCharacteristic = two;
            eventCharacteristic = three;
            responseCharacteristic = responses;
            requestCharacteristic = requests;
            statusCharacteristic = status;
            return true;
        }

    }


}
