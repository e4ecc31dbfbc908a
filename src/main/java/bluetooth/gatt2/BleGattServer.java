/*
 * Runs an Android BLE GATT server that subclasses fill with services, then advertises them and
 * serves reads, writes and subscriptions for each connected device. Start, stop, restart and
 * advertising requests are funnelled through one Handler, and the server callback is given that
 * same handler. Services are registered one at a time: each onServiceAdded drops the finished
 * service and submits the next, and onServerStarted fires when the queue empties. A device that
 * connects is held as pending, with a client-side GATT link and a ten-second timer, until
 * getOrCreateClient promotes it to a ClientConnection. Each ClientConnection owns a request deque
 * that processQueue drains, with at most one notification awaited at a time.
 */
package bluetooth.gatt2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.widget.Toast;

import androidx.core.os.HandlerCompat;

import com.gallarex.btbattery.bluetooth.impl.GattUtils;

import com.google.common.collect.Sets;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;
import util.HexUtils;
import timber.log.Timber;
import com.google.common.base.Preconditions;

/**
 * Abstract base class. Subclasses implement addServices, which calls addService for each service
 * to register, and createClient, which builds the object kept for each confirmed device.
 */
public abstract class BleGattServer {
    /**
     * Ten seconds: how long a connected device may stay pending before releaseTimedOutConnection
     * closes its GATT link.
     */
    private static final long PENDING_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);
    private final Context context;
    private final BluetoothManager bluetoothManager;
    /**
     * Holds only services the stack confirmed with GATT_SUCCESS in onServiceAdded;
     * findCharacteristicByUuid looks up here, so a service that failed to register is invisible to
     * reads.
     */
    private final Map<UUID, BluetoothGattService> servicesByUuid;
    /**
     * Per-characteristic write listeners; onCharacteristicWriteRequest delivers each written value
     * to the entry for the written characteristic's key, if there is one.
     */
    private final Map<CharacteristicKey, CharacteristicNotifier> characteristicHandlers;
    /**
     * Looked up by onDescriptorWriteRequest to deliver written descriptor values; with no entry,
     * the write is only answered and, for the client configuration descriptor, applied to
     * subscriptions.
     */
    private final Map<DescriptorKey, CharacteristicNotifier> descriptorHandlers;
    /**
     * UUIDs put into the advertising packet, collected by addService when its advertise flag is
     * true and cleared on stop.
     */
    private final Set<UUID> advertisedServiceUuids;
    /**
     * Services waiting to be registered; the head is the one currently submitted to the stack, and
     * it is removed only when its onServiceAdded arrives.
     */
    private final Queue<BluetoothGattService> serviceQueue;
    /**
     * Confirmed clients, created on demand by getOrCreateClient and removed on disconnect or stop.
     */
    private final Map<BluetoothDevice, ClientConnection> clients;
    /**
     * Devices connected but not yet promoted to a client; the value is the device address string,
     * which doubles as the token of the release timer.
     */
    private final Map<BluetoothDevice, String> pendingConnections;
    /**
     * Client-side GATT links opened toward devices, at most one per device; every removal goes
     * through closeGatt, which also closes the link.
     */
    private final Map<BluetoothDevice, BluetoothGatt> gattConnections;
    /**
     * Set after openGattServer succeeds and cleared at the end of stopServer; startServer returns
     * early while it is set and stopServer while it is clear.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            // Logs every failure; the toast below uses the wrapped context given at construction.
            Timber.tag("ble_server")
                    .w("BLE Advertise Failed: %s", advertiseErrorText(errorCode));

            // Shows a long toast with the readable error text, for example "data too large" for
            // ADVERTISE_FAILED_DATA_TOO_LARGE.
            if (errorCode != AdvertiseCallback.ADVERTISE_SUCCESS) {
                Toast.makeText(context, String.format(Locale.ROOT,
                        "Failed to start GATT advertising: %s", advertiseErrorText(errorCode)), Toast.LENGTH_LONG).show();
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Timber.tag("ble_server")
                    .i("BLE Advertise Started: %s", settingsInEffect);
        }
    };
    /**
     * Non-null only between a successful startServer and the following stopServer.
     */
    private BluetoothGattServer gattServer;
    /**
     * Non-null once advertising has been started here; startAdvertising returns early while it is
     * set, and stopAdvertising clears it.
     */
    private BluetoothLeAdvertiser advertiser;
    /**
     * Passed to openGattServer on every start, so all server events reach ServerCallback.
     */
    private final BluetoothGattServerCallback serverCallback = new ServerCallback();
    /**
     * Must be set through setHandler before any scheduling method runs, since runOnHandler and
     * every timer dereference it.
     */
    private Handler handler;

    protected BleGattServer(Context context, BluetoothManager bluetoothManager) {
        // The given context is wrapped rather than stored as is; it is used for openGattServer,
        // connectGatt and toasts.
        this.context = new ContextWrapper(context);
        this.bluetoothManager = bluetoothManager;
        this.servicesByUuid = new HashMap<>();
        this.advertisedServiceUuids = new HashSet<>();
        this.serviceQueue = new LinkedList<>();
        // Among the maps built here only clients is concurrent; getConnectedClients exposes a
        // read-only view of its values.
        this.clients = new ConcurrentHashMap<>();
        this.pendingConnections = new HashMap<>();
        this.gattConnections = new HashMap<>();
        this.characteristicHandlers = new HashMap<>();
        this.descriptorHandlers = new HashMap<>();
    }

    /**
     * Sets the thread on which lifecycle actions, server callbacks and request timers run; call it
     * before requestStartServer or any other scheduling method.
     */
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected final boolean isStarted() {
        return started.get();
    }

    protected final NotifyRequest newNotifyRequest(
            ClientConnection connection,
            BluetoothGattCharacteristic characteristic) {
        // Request ids come from the connection's own counter, starting at 1, so onRequestTimeout
        // can tell a stale timer from the current request.
        return new NotifyRequest(connection.nextRequestId(),
                connection.getDevice(),
                characteristic);
    }

    protected final PendingRequest newWriteRequest(
            ClientConnection connection,
            BluetoothGattCharacteristic characteristic,
            byte[] value
    ) {
        // Returns the private WriteRequest type as a PendingRequest; it has no effect until passed
        // to enqueueRequest or enqueueUrgent.
        return new WriteRequest(
                connection.nextRequestId(),
                connection.getDevice(),
                characteristic, value
        );
    }

    /**
     * Schedules a start of GATT server.
     * Start may not be executed immediately.
     * Can be invoked on any thread.
     */
    protected final void requestStartServer() {
        // startServer returns at once if already started, so repeated requests open only one
        // server.
        runOnHandler(this::startServer);
    }

    /**
     * Schedules a stop of GATT server.
     * Stop may not be executed immediately.
     * Can be invoked on any thread.
     */
    protected void requestStopServer() {
        // stopServer stops advertising before anything else, even when the server never started.
        runOnHandler(this::stopServer);
    }

    /**
     * Schedules a start of BLE advertising.
     * Start may not be executed immediately.
     * Can be invoked on any thread.
     */
    protected final void requestStartAdvertising() {
        // Advertises the UUIDs gathered by addService during the server start, so a request made
        // before the start advertises no service UUIDs.
        runOnHandler(this::startAdvertising);
    }

    /**
     * Schedules a stop of BLE advertising.
     * Stop may not be executed immediately.
     * Can be invoked on any thread.
     */
    protected final void requestStopAdvertising() {
        runOnHandler(this::stopAdvertising);
    }

    /**
     * Schedules a restart of GATT server:
     * it is stopped and started again after a delay.
     */
    protected void scheduleRestart() {
        // restartServer stops synchronously, then posts startServer five seconds later.
        runOnHandler(this::restartServer);
    }

    /**
     * Runs action on handler's looper thread.
     *
     * @param action The action that may be run immediately or postponed.
     */
    protected final void runOnHandler(final Runnable action) {
        // Runs inline when already on the handler's looper, so callers on that thread see the
        // effect before this returns; from any other thread the action is posted and runs later.
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * Opens the server, marks it started, lets the subclass queue its services, and submits the
     * first queued one; with nothing queued, onServerStarted runs at once. If openGattServer
     * returns null, the state stays stopped and no retry is scheduled.
     */
    @SuppressLint("MissingPermission")
    private void startServer() {
        if (isStarted()) {
            return;
        }

        Timber.tag("ble_server")
                .v("GATT server is starting...");

        gattServer = bluetoothManager.openGattServer(context,
                new HandlerGattServerCallback(serverCallback, handler));

        if (gattServer == null) {
            Timber.tag("ble_server")
                    .w("Unable to create GATT server");
            return;
        }

        // Must come before addNextService, whose Preconditions.checkState throws
        // IllegalStateException when the server is not started.
        started.set(true);

        addServices();

        // False means the queue was empty; otherwise onServerStarted is deferred to onServiceAdded
        // after the last service.
        if (!addNextService()) {
            onServerStarted();
        }
    }

    /**
     * Tears down in order: advertising, pending devices, clients (onDeviceDisconnected runs after
     * the map is cleared), any leftover GATT links, then the server and all registries.
     */
    @SuppressLint("MissingPermission")
    private void stopServer() {
        stopAdvertising();
        if (!isStarted()) {
            return;
        }

        Timber.tag("ble_server")
                .v("GATT server is stopping...");

        // Pending devices own a GATT link through acquireGatt; closeGatt removes it from
        // gattConnections, so the later sweep finds only links with no pending or client entry.
        for (BluetoothDevice device : pendingConnections.keySet()) {
            Timber.tag("ble_server")
                    .v("[%s] Releasing pending connection", device.getAddress());

            closeGatt(device);
        }
        pendingConnections.clear();

        // Devices are collected first so that onDeviceDisconnected runs only after clients is
        // cleared; a subclass looking up the client from that hook finds none.
        Set<BluetoothDevice> disconnected = Sets.newHashSet();
        for (BluetoothDevice device : clients.keySet()) {
            Timber.tag("ble_server")
                    .v("[%s] Releasing client connection", device.getAddress());

            closeGatt(device);

            disconnected.add(device);
        }
        clients.clear();

        disconnected.forEach(this::onDeviceDisconnected);

        if (!gattConnections.isEmpty()) {
            // Iterates over a copy because closeGatt removes entries from gattConnections while
            // the loop runs.
            for (BluetoothDevice device : new ArrayList<>(gattConnections.keySet())) {
                Timber.tag("ble_server")
                        .e("[%s] Releasing (dangling) connection", device.getAddress());

                closeGatt(device);
            }
            gattConnections.clear();
        }

        if (gattServer != null) {
            gattServer.clearServices();
            gattServer.close();
            gattServer = null;
        }
        descriptorHandlers.clear();
        characteristicHandlers.clear();
        advertisedServiceUuids.clear();
        serviceQueue.clear();
        servicesByUuid.clear();

        // Drops every pending post on this handler, including connection and request timers and
        // queued lifecycle actions; restartServer posts its delayed start after this returns, so
        // that start survives.
        handler.removeCallbacksAndMessages(null);

        started.set(false);

        Timber.tag("ble_server")
                .v("GATT server is stopped");
    }

    /**
     * Removes and closes the device's GATT link; a missing link only logs a warning, and an
     * exception from close is logged and swallowed so that teardown loops keep going.
     */
    @SuppressLint("MissingPermission")
    private void closeGatt(BluetoothDevice device) {
        BluetoothGatt gatt = gattConnections.remove(device);

        if (gatt == null) {
            Timber.tag("ble_server")
                    .w("[%s] No GATT connection is found",
                            device.getAddress());
            return;
        }

        Timber.tag("ble_server")
                .v("[%s] gatt.close()", device.getAddress());

        try {
            gatt.close();
        } catch (Exception e) {
            Timber.tag("ble_server")
                    .w(e, "[%s] gatt.close()",
                            device.getAddress());
        }
    }

    private void restartServer() {
        stopServer();

        // Posted after stopServer, whose removeCallbacksAndMessages(null) would otherwise cancel
        // it.
        handler.postDelayed(this::startServer, 5000);
    }

    @SuppressLint("MissingPermission")
    private void startAdvertising() {
        // Once advertising has started, its data is not rebuilt here; requestStopAdvertising must
        // run first for new UUIDs or settings to apply.
        if (advertiser != null) {
            return;
        }

        Timber.tag("ble_server")
                .v("BLE advertising is starting...");

        BluetoothAdapter adapter = bluetoothManager.getAdapter();

        // Null means advertising is unavailable; the field stays null, so a later request tries
        // again.
        advertiser = adapter.getBluetoothLeAdvertiser();

        if (advertiser == null) {
            Timber.tag("ble_server")
                    .w("Failed to create BLE advertiser");
            return;
        }

        // Defaults are connectable, no timeout (0), low-power interval and medium transmit power;
        // configureSettings may override any of these.
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                .setConnectable(true)
                .setTimeout(0)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM);

        configureSettings(settingsBuilder);

        // The main packet carries only service UUIDs; the device name goes in the scan response.
        AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false);

        for (UUID serviceUuid : advertisedServiceUuids) {
            advertiseDataBuilder.addServiceUuid(new ParcelUuid(serviceUuid));
        }

        AdvertiseData.Builder scanResponseBuilder = new AdvertiseData.Builder()
                .setIncludeDeviceName(true);
        configureAdvertiseData(scanResponseBuilder);

        AdvertiseData scanResponse = scanResponseBuilder.build();

        // 31 bytes is the legacy advertising payload limit. Example: if the name makes the
        // estimate 36, the name is dropped and the size estimated again; if it is still above 31,
        // the method throws.
        int scanResponseSize = GattUtils.estimateAdvertiseDataSize(adapter, scanResponse, false);
        if (scanResponseSize > 31 && scanResponse.getIncludeDeviceName()) {
            scanResponseBuilder.setIncludeDeviceName(false);
            scanResponse = scanResponseBuilder.build();
            scanResponseSize = GattUtils.estimateAdvertiseDataSize(adapter, scanResponse, false);
        }
        // Reaching this means the name is already excluded, so only content added by
        // configureAdvertiseData can still exceed the limit.
        if (scanResponseSize > 31) {
            throw new IllegalArgumentException("Legacy scan response data too big: " + scanResponseSize);
        }

        // An empty scan response, estimated at 0 bytes, is passed as null.
        advertiser.startAdvertising(
                settingsBuilder.build(),
                advertiseDataBuilder.build(),
                scanResponseSize == 0 ? null : scanResponse,
                advertiseCallback
        );
    }

    /**
     * Hook for subclasses to adjust advertising settings; it runs after the defaults are set, so
     * its values win.
     */
    protected void configureSettings(AdvertiseSettings.Builder settingsBuilder) {

    }

    /**
     * Hook for the scan response, not the main packet; whatever it adds counts toward the 31-byte
     * scan response check.
     */
    protected void configureAdvertiseData(AdvertiseData.Builder advertiseDataBuilder) {

    }

    @SuppressLint("MissingPermission")
    private void stopAdvertising() {
        // The same advertiseCallback instance that started advertising identifies what to stop.
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
            advertiser = null;
        }
    }

    /**
     * Submits the queue head without removing it and returns whether one was submitted. The head
     * stays queued until onServiceAdded removes it, so only one registration is in flight at a
     * time.
     */
    private boolean addNextService() {
        Preconditions.checkState(isStarted());

        BluetoothGattService service = serviceQueue.peek();

        if (service != null) {
            gattServer.addService(service);
        }

        return service != null;
    }

    /**
     * Called from onServiceAdded whether registration succeeded or failed, so a failed service is
     * not retried.
     */
    private void removeService(BluetoothGattService service) {
        serviceQueue.remove(service);
    }

    /**
     * Runs once all queued services have had their onServiceAdded, or at once if none were queued.
     */
    protected void onServerStarted() {
        Timber.tag("ble_server")
                .v("GATT server is started");
    }

    /**
     * Called from startServer after started is set; implementations call addService for each
     * service to register.
     */
    protected abstract void addServices();

    /**
     * Opens a direct (autoConnect false) client-side link to the device with a callback that
     * overrides nothing. It picks the overload the platform level offers: LE transport with 1M or
     * 2M PHY from O, LE transport from M, the plain form before that. The result may be null.
     */
    private BluetoothGatt connectGatt(BluetoothDevice device) {
        BluetoothGatt gatt;
        BluetoothGattCallback callback = new BluetoothGattCallback() {
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Timber.tag("ble_server")
                    .v("[%s] gatt = device.connectGatt(autoConnect = false, TRANSPORT_LE, LE 1M or LE 2M)",
                            device.getAddress());

            gatt = device.connectGatt(context, false, callback,
                    BluetoothDevice.TRANSPORT_LE,
                    BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Timber.tag("ble_server")
                    .v("[%s] gatt = device.connectGatt(autoConnect = false, TRANSPORT_LE)",
                            device.getAddress());

            gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            Timber.tag("ble_server")
                    .v("[%s] gatt = device.connectGatt(autoConnect = false)",
                            device.getAddress());

            gatt = device.connectGatt(context, false, callback);
        }

        return gatt;
    }

    /**
     * Map.compute stores whatever getOrConnectGatt returns: an existing link is reused rather than
     * opened twice, and a null from connectGatt leaves no entry.
     */
    protected void acquireGatt(BluetoothDevice device) {
        Timber.tag("ble_server")
                .v("[%s] Acquiring GATT connection",
                        device.getAddress());
        gattConnections.compute(device, this::getOrConnectGatt);
    }

    BluetoothGatt getOrConnectGatt(BluetoothDevice device, BluetoothGatt gatt) {
        if (gatt != null) {
            Timber.tag("ble_server")
                    .i("[%s] Existing GATT connection is used",
                            device.getAddress());
            return gatt;
        }

        return connectGatt(device);
    }

    /**
     * Adds the service to the registration queue consumed by addNextService; with advertise set,
     * its UUID is also put into the advertising packet.
     */
    protected final void addService(BluetoothGattService service, boolean advertise) {
        serviceQueue.offer(service);

        if (advertise) {
            advertisedServiceUuids.add(service.getUuid());
        }
    }

    /**
     * Read-only live view over the concurrent clients map.
     */
    protected final Collection<ClientConnection> getConnectedClients() {
        return Collections.unmodifiableCollection(clients.values());
    }

    /**
     * Appends to the tail of the client's deque, behind everything already queued.
     */
    protected final void enqueueRequest(ClientConnection client, PendingRequest request) {
        enqueue(client, request, true);
    }

    /**
     * Pushes to the head so the request runs before anything already queued, as
     * writeCharacteristic does with its follow-up notification.
     */
    protected final void enqueueUrgent(ClientConnection client, PendingRequest request) {
        enqueue(client, request, false);
    }

    /**
     * Starts processing only when the client has no request in flight; otherwise the new request
     * waits until completeNotification or a request timeout calls processQueue.
     */
    protected final void enqueue(ClientConnection client, PendingRequest request, boolean put) {
        Deque<PendingRequest> requests = client.getQueue();

        if (put) {
            requests.addLast(request);
        } else {
            requests.addFirst(request);
        }

        Timber.tag("ble_server")
                .v("[%s] Enqueued request (%s) (%d), new queue size: %d",
                        client.getDevice().getAddress(),
                        request.type,
                        request.requestId,
                        requests.size());

        if (client.getPendingRequest() == null) {
            processQueue(client);
        }
    }

    /**
     * Runs from the timer posted by notifyCharacteristic. A timer whose id differs from the
     * current pending request is stale and ignored; otherwise the request is logged and dropped,
     * and the queue resumes.
     */
    private void onRequestTimeout(ClientConnection client, int requestId) {
        PendingRequest current = client.getPendingRequest();
        if (current == null) {
            Timber.tag("ble_server")
                    .w("[%s] No pending request to fail with time out",
                            client.getDevice().getAddress());
            return;
        }

        // Example: request 3's timer fires after request 4 became pending; 3 != 4, so nothing
        // changes.
        if (current.requestId != requestId) {
            Timber.tag("ble_server")
                    .e("[%s] Mismatch of current (%d) and expected (%d) request on timeout",
                            client.getDevice().getAddress(),
                            current.requestId,
                            requestId);
            return;
        }

        switch (current.type) {
            case WriteCharacteristic: {
                WriteRequest request = (WriteRequest) current;
                Timber.tag("ble_server")
                        .w("[%s] Pending write request (%d) to (%s) has timed out",
                                client.getDevice().getAddress(),
                                request.requestId,
                                request.characteristic.getUuid()
                        );
                break;
            }
            case NotifyOrIndicate: {
                NotifyRequest request = (NotifyRequest) current;
                Timber.tag("ble_server")
                        .w("[%s] Pending notification request (%d) to (%s) has timed out",
                                client.getDevice().getAddress(),
                                request.requestId,
                                request.characteristic.getUuid()
                        );
                break;
            }
        }

        client.setPendingRequest(null);
        processQueue(client);
    }

    /**
     * Clears the in-flight request without resuming the queue; used on disconnect, when the client
     * is being removed. Requests still in the deque stay there.
     */
    private void cancelPendingRequest(ClientConnection client) {
        PendingRequest current = client.getPendingRequest();

        if (current == null) {
            return;
        }

        switch (current.type) {
            case WriteCharacteristic: {
                WriteRequest request = (WriteRequest) current;
                Timber.tag("ble_server")
                        .v("[%s] Cancelling pending write request (%d) to (%s): %s",
                                client.getDevice().getAddress(),
                                request.requestId,
                                request.characteristic.getUuid(),
                                HexUtils.toHex(request.characteristic.getValue()));
                break;
            }
            case NotifyOrIndicate: {
                NotifyRequest request = (NotifyRequest) current;
                Timber.tag("ble_server")
                        .v("[%s] Cancelling pending notification request (%d) about (%s): %s",
                                client.getDevice().getAddress(),
                                request.requestId,
                                request.characteristic.getUuid(),
                                HexUtils.toHex(request.characteristic.getValue()));
                break;
            }
        }

        client.setPendingRequest(null);
    }

    /**
     * Each pass clears the pending slot and its timer, then takes the head. A handler returning
     * true leaves that request pending until completeNotification or its timeout; false moves on
     * to the next request. An empty deque ends the loop with nothing pending.
     */
    private void processQueue(final ClientConnection client) {
        boolean result;

        // Keeps going while requests finish at once; stops when one waits for a callback
        do {
            client.setPendingRequest(null);

            // Cancel the timeout of the previous request
            cancelRequestTimeout(client);

            PendingRequest request = client.getQueue().poll();

            if (request == null) {
                Timber.tag("ble_server")
                        .v("[%s] Queue is empty, nothing to process", client.getDevice().getAddress());
                return;
            }

            switch (request.type) {
                case WriteCharacteristic: {
                    // Set before the call so that an enqueueUrgent made inside writeCharacteristic
                    // sees a pending request and does not start a nested processQueue.
                    client.setPendingRequest(request);

                    result = writeCharacteristic(client, (WriteRequest) request);
                    break;
                }
                case NotifyOrIndicate: {
                    client.setPendingRequest(request);

                    result = notifyCharacteristic(client, (NotifyRequest) request);
                    break;
                }
                // Only reached by a RequestType value with no case above.
                default:
                    throw new IllegalStateException("Unexpected value: " + request.type);
            }
        } while (!result);
    }

    /**
     * The address string is both the handler token and the value releaseTimedOutConnection
     * compares against.
     */
    private void scheduleConnectionTimeout(String token, BluetoothDevice device) {
        HandlerCompat.postDelayed(handler, () -> releaseTimedOutConnection(device, token),
                token, PENDING_TIMEOUT_MS);
    }

    private void cancelConnectionTimeout(String token) {
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * Removes the device's pending entry in every case, and closes its link only when the removed
     * value is the very object this timer carries (== on references).
     */
    private void releaseTimedOutConnection(BluetoothDevice device, String token) {
        if (pendingConnections.remove(device) == token) {
            Timber.tag("ble_server")
                    .v("[%s] Releasing (timer) pending connection as no client",
                            device.getAddress());

            closeGatt(device);
        }
    }

    /**
     * Cancels any earlier timer of this client first, so each client has at most one request
     * timer.
     */
    private void postRequestTimeout(ClientConnection client, Runnable callback, long delayMs) {
        cancelRequestTimeout(client);

        HandlerCompat.postDelayed(handler, callback, requestKey(client), delayMs);
    }

    /**
     * The client object itself is the token, giving each client its own set of timers on the
     * shared handler.
     */
    private Object requestKey(ClientConnection client) {
        return client;
    }

    private void cancelRequestTimeout(ClientConnection client) {
        handler.removeCallbacksAndMessages(requestKey(client));
    }

    /**
     * Invoked from onNotificationSent. Only a pending NotifyOrIndicate request is completed; with
     * none, or with another type, the call only logs. On completion the queue advances, which also
     * cancels the request's timeout.
     */
    void completeNotification(ClientConnection client) {
        PendingRequest current = client.getPendingRequest();

        if (current == null) {
            Timber.tag("ble_server")
                    .w("[%s] No pending request to handle sent notification",
                            client.getDevice().getAddress()
                    );
            return;
        }

        if (current.type != PendingRequest.RequestType.NotifyOrIndicate) {
            Timber.tag("ble_server")
                    .w("[%s] Pending request (%d) does not handle sent notification",
                            client.getDevice().getAddress(), current.requestId
                    );
            return;
        }

        NotifyRequest request = (NotifyRequest) current;

        Timber.tag("ble_server")
                .v("[%s] Notification sent about characteristic (%s): %s",
                        client.getDevice().getAddress(),
                        request.characteristic.getUuid(),
                        HexUtils.toHex(request.characteristic.getValue())
                );

        client.setPendingRequest(null);

        processQueue(client);
    }

    /**
     * Returns true only when the stack accepted the notification, so the request stays pending for
     * onNotificationSent. A device that is not subscribed, or a notification the stack rejects,
     * returns false, and processQueue skips to the next request.
     */
    @SuppressLint("MissingPermission")
    private boolean notifyCharacteristic(final ClientConnection client, final NotifyRequest request) {

        final BluetoothGattCharacteristic characteristic = request.characteristic;

        CharacteristicKey key = CharacteristicKey.fromCharacteristic(characteristic);

        // Looks the client up again by the request's device rather than using the passed
        // connection; a device with no client, or no subscription for this key, gets nothing sent.
        Optional<Map<CharacteristicKey, Boolean>> subscribed = findClient(request.device)
                .map(ClientConnection::getSubscriptions)
                .filter(map -> map.containsKey(key));

        if (!subscribed.isPresent()) {
            return false;
        }

        // Uses indication whenever the characteristic has the INDICATE property, whichever mode
        // the stored subscription records.
        final boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;

        Timber.tag("ble_server")
                .v("[%s] gattServer.notifyCharacteristicChanged(%s, %s, %b) by request (%d) with timeout %dms",
                        request.device.getAddress(), request.device.getAddress(), characteristic.getUuid(), indicate, request.requestId, request.delayMs);

        // Sends the characteristic's current value; for a write, writeCharacteristic set it just
        // before.
        if (!gattServer.notifyCharacteristicChanged(request.device, characteristic, indicate)) {
            Timber.tag("ble_server")
                    .e("[%s] Failed to notify about (%s) by request (%d)",
                            request.device.getAddress(), characteristic.getUuid(), request.requestId);

            return false;
        }

        // With 0, the default, no timer is posted, so the request stays pending until
        // onNotificationSent arrives.
        if (request.delayMs > 0) {
            final int requestId = request.requestId;

            postRequestTimeout(client, () -> onRequestTimeout(client, requestId), request.delayMs);
        }

        return true;
    }

    /**
     * Stores the value in the characteristic object and, when the characteristic can notify or
     * indicate, pushes a notification with a 500 ms timeout to the head of the queue. Both paths
     * return false, so processQueue moves on at once and, with the notification at the head, sends
     * it next.
     */
    @SuppressLint("MissingPermission")
    private boolean writeCharacteristic(final ClientConnection client, final WriteRequest request) {
        final BluetoothGattCharacteristic characteristic = request.characteristic;

        Timber.tag("ble_server")
                .v("[%s] characteristic[%s].setValue(%s) by request (%d)",
                        request.device.getAddress(), characteristic.getUuid(), HexUtils.toHex(request.value), request.requestId
                );

        characteristic.setValue(request.value);

        if (GattUtils.hasNotifyOrIndicate(characteristic)) {
            // The write request is still pending here, so enqueueUrgent does not start processing
            // itself; the loop in processQueue picks the notification up.
            enqueueUrgent(client, newNotifyRequest(client, characteristic).withDelay(500, TimeUnit.MILLISECONDS));

            return false;
        }

        return false;
    }

    /**
     * Serves reads at an offset: the bytes from offset to the end are sent and the offset is
     * echoed. For example, a 30-byte value read at offset 22 sends 8 bytes; at offset 30 nothing
     * remains and null is sent with GATT_SUCCESS. An offset past the end gets GATT_INVALID_OFFSET.
     */
    private void sendReadResponse(BluetoothDevice device, int requestId, int offset, ByteBuffer value) {
        // position is called through Buffer so the call binds to Buffer's own method; slice then
        // makes index 0 the offset, and the order is restored because slice resets it to
        // big-endian.
        if (offset <= value.limit()) {
            ((Buffer) value).position(offset);

            value = value.slice().order(value.order());
        } else {
            sendResponse(gattServer, device, BluetoothGatt.GATT_INVALID_OFFSET,
                    requestId, offset, null);
            return;
        }

        // An offset equal to the length leaves nothing: 8 bytes read at offset 8 are answered with
        // success and no value.
        if (!value.hasRemaining()) {
            sendResponse(gattServer, device, BluetoothGatt.GATT_SUCCESS,
                    requestId, offset, null);
        } else {
            byte[] data = new byte[value.remaining()];
            value.get(data);

            sendResponse(gattServer, device, BluetoothGatt.GATT_SUCCESS,
                    requestId, offset, data);
        }
    }

    /**
     * Answers a client configuration read from the device's stored subscription, always at offset
     * 0. No client, or no subscription for the key, gives a null value with GATT_SUCCESS.
     */
    private void sendDescriptorRead(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor) {
        CharacteristicKey key = CharacteristicKey.fromCharacteristic(descriptor.getCharacteristic());

        // The stored flag is true for notifications and false for indications
        byte[] response = findClient(device)
                .map(ClientConnection::getSubscriptions)
                .map(map -> map.get(key))
                .map(isNotification -> isNotification
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                .orElse(null);

        sendResponse(gattServer, device, BluetoothGatt.GATT_SUCCESS, requestId, 0, response);
    }

    /**
     * Records the device's subscription for the descriptor's characteristic, creating the client
     * (and promoting a pending connection) if needed. Indication is checked first, so a
     * characteristic with both properties that receives the indication value stores false.
     */
    private void applyDescriptorWrite(BluetoothDevice device, BluetoothGattDescriptor descriptor, byte[] value) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

        CharacteristicKey key = CharacteristicKey.of(characteristic.getService(), characteristic);
        ClientConnection client = getOrCreateClient(device);

        Map<CharacteristicKey, Boolean> subscriptions;
        Boolean enabledValue;

        // Example: a characteristic with only NOTIFY receiving ENABLE_INDICATION_VALUE matches
        // neither enable branch nor the disable value, so the write is logged and ignored.
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                && Arrays.equals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, value)) {
            subscriptions = client.getSubscriptions();
            enabledValue = false;
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
            subscriptions = client.getSubscriptions();
            enabledValue = true;
        } else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {
            // Disabling removes the key, so notifyCharacteristic then skips this device and
            // descriptor reads return null.
            client.getSubscriptions().remove(key);
            return;
        } else {
            Timber.tag("ble_server")
                    .w("[%s] Unknown descriptor value: %s",
                            device.getAddress(),
                            HexUtils.toHex(value));

            return;
        }

        subscriptions.put(key, enabledValue);
    }

    /**
     * Logs the call and the boolean that BluetoothGattServer.sendResponse returns; a false result
     * is only logged.
     */
    private static void sendResponse(BluetoothGattServer server, final BluetoothDevice device,
                                     int status, int requestId, int offset, byte[] value) {

        Timber.tag("ble_server")
                .v("[%s] gattServer.sendResponse(device=%s, request=%d, status=%s, oOffset=%d, value=%s)",
                        device.getAddress(), device.getAddress(), requestId, gattStatusName(status), offset, HexUtils.toHex(value));

        boolean pending = server.sendResponse(device, requestId, status, offset, value);

        Timber.tag("ble_server")
                .v("[%s] gattServer.sendResponse(...request=%d...) -> %b", device.getAddress(), requestId, pending);
    }

    /**
     * Resolves a characteristic from any source to the registered instance with the same service
     * and characteristic UUIDs.
     */
    protected final Optional<BluetoothGattCharacteristic> findCharacteristic(BluetoothGattCharacteristic characteristic) {
        return findCharacteristicByUuid(characteristic.getService().getUuid(), characteristic.getUuid());
    }

    protected final Optional<BluetoothGattCharacteristic> findCharacteristicByUuid(
            UUID serviceUuid, UUID characteristicUuid) {
        // Only services confirmed in onServiceAdded are found here.
        BluetoothGattService service = servicesByUuid.get(serviceUuid);

        if (service == null) {
            return Optional.empty();
        }

        // getCharacteristic gives null for an unknown UUID, which becomes an empty Optional.
        BluetoothGattCharacteristic result = service.getCharacteristic(characteristicUuid);

        return Optional.ofNullable(result);
    }

    protected final Optional<BluetoothGattDescriptor> findDescriptorOf(BluetoothGattDescriptor descriptor) {
        return findDescriptorByUuid(
                descriptor.getCharacteristic().getService().getUuid(),
                descriptor.getCharacteristic().getUuid(),
                descriptor.getUuid()
        );
    }

    /**
     * Empty when the service or characteristic is unknown; a null from getDescriptor also gives
     * empty through Optional.map.
     */
    protected final Optional<BluetoothGattDescriptor> findDescriptorByUuid(UUID serviceUuid,
                                                                   UUID characteristicUuid, UUID descriptorUuid) {
        return findCharacteristicByUuid(serviceUuid, characteristicUuid)
                .map(characteristic -> characteristic.getDescriptor(descriptorUuid));
    }

    /**
     * Gives each device its own copy of a registered characteristic, made by
     * GattUtils.copyCharacteristic on first use and cached in the client's map.
     * onCharacteristicReadRequest prefers this copy, so values set on it are what that device
     * reads. Creates the client if absent.
     */
    protected Optional<BluetoothGattCharacteristic> findOrLoadCharacteristic(
            BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid) {
        CharacteristicKey key = new CharacteristicKey(serviceUuid, characteristicUuid);
        ClientConnection client = getOrCreateClient(device);
        BluetoothGattCharacteristic characteristic = client.getCharacteristics().get(key);

        if (characteristic == null) {
            Optional<BluetoothGattCharacteristic> service = findCharacteristicByUuid(
                    serviceUuid, characteristicUuid).map(GattUtils::copyCharacteristic);
            // Nothing is cached when the characteristic is not registered, so a later call looks
            // it up again.
            service.ifPresent((char_) -> client.getCharacteristics().put(key, char_));

            return service;
        }

        return Optional.of(characteristic);
    }

    /**
     * Called inside clients.computeIfAbsent, so once per device while that device stays in the
     * map.
     */
    protected abstract ClientConnection createClient(BluetoothDevice device);

    /**
     * For a pending device the release timer is cancelled and its existing GATT link kept; for a
     * device with no pending entry a link is acquired. The mapping function also edits
     * pendingConnections and gattConnections.
     */
    public final ClientConnection getOrCreateClient(BluetoothDevice device) {
        return clients.computeIfAbsent(device, (k) -> {
            String token = pendingConnections.remove(device);
            if (token != null) {
                Timber.tag("ble_server")
                        .v("[%s] Transforming pending client into confirmed client", device.getAddress());
                cancelConnectionTimeout(token);
            } else {
                acquireGatt(device);
            }

            Timber.tag("ble_server")
                    .v("[%s] Allocating GATT server client for device", device.getAddress());
            return createClient(k);
        });
    }

    /**
     * The key is unused; each characteristic key gets its own new notifier.
     */
    private static CharacteristicNotifier newHandler(CharacteristicKey key) {
        return new CharacteristicNotifier();
    }

    /**
     * Creates the notifier for the characteristic's key on the first call; every call passes it
     * through clearListener and returns that result.
     */
    protected final CharacteristicNotifier getCharacteristicHandler(BluetoothGattCharacteristic characteristic) {
        return characteristicHandlers.computeIfAbsent(
                        CharacteristicKey.fromCharacteristic(characteristic),
                        BleGattServer::newHandler)
                .clearListener();
    }

    /**
     * Never creates a client, unlike getOrCreateClient.
     */
    protected final Optional<ClientConnection> findClient(BluetoothDevice device) {
        return Optional.ofNullable(clients.get(device));
    }

    /**
     * Hook called after a client is removed, from onConnectionStateChange or stopServer; devices
     * that were only pending do not reach it.
     */
    protected void onDeviceDisconnected(BluetoothDevice device) {

    }

    /**
     * Handles server events; each read and write request is answered through sendResponse on
     * gattServer.
     */
    class ServerCallback extends BluetoothGattServerCallback {
        /**
         * Prefers the device's own copy from findOrLoadCharacteristic, then the registered
         * instance. An unknown characteristic gets GATT_FAILURE, and a null value gets success
         * with no data at offset 0.
         */
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            Timber.tag("ble_server")
                    .v("[%s] [CHAR.READ] From device on (%s) at %d",
                            device.getAddress(), characteristic.getUuid(), offset);

            CharacteristicKey key = CharacteristicKey.fromCharacteristic(characteristic);
            BluetoothGattCharacteristic result = findClient(device)
                    .map(ClientConnection::getCharacteristics)
                    .map(map -> map.get(key))
                    .orElse(null);
            if (result == null) {
                result = findCharacteristic(characteristic).orElse(null);
            }
            if (result != null) {
                byte[] value = result.getValue();

                if (value != null) {
                    sendReadResponse(device, requestId, offset, ByteBuffer.wrap(value));
                } else {
                    sendResponse(gattServer, device, BluetoothGatt.GATT_SUCCESS, requestId, 0, null);
                }
            } else {
                sendResponse(gattServer, device, BluetoothGatt.GATT_FAILURE, requestId, 0, null);
            }
        }

        /**
         * Acknowledges first, echoing the value at the given offset, then hands the bytes to the
         * notifier registered for the characteristic. The characteristic's stored value is not
         * changed here, and prepared writes are handled like plain ones.
         */
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            Timber.tag("ble_server")
                    .v("[%s] [GATT] " +
                                    "gattCallback.onCharacteristicWriteRequest(" +
                                    "request=%d, characteristic=%s, prepared-write=%b, response-needed=%b, offset=%d, value=%s)",
                            device.getAddress(),
                            requestId,
                            characteristic.getUuid(),
                            preparedWrite, responseNeeded, offset,
                            HexUtils.toHex(value));

            if (responseNeeded) {
                sendResponse(gattServer, device, BluetoothGatt.GATT_SUCCESS, requestId, offset, value);
            }

            CharacteristicNotifier notifier = characteristicHandlers.get(CharacteristicKey.fromCharacteristic(characteristic));
            if (notifier != null) {
                notifier.deliver(device, value);
            }
        }

        /**
         * On connect the device becomes pending, with its address as token, a GATT link and a
         * ten-second release timer; a repeated connect while pending only logs. On disconnect its
         * pending entry, timer, link and client are all removed.
         */
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            Timber.tag("ble_server")
                    .v("[GATT] gattCallback.onConnectionStateChange(device=%s, status=%d, state=%d)", device.getAddress(), status, newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Timber.tag("ble_server")
                        .v("[%s] [NEW.STATE] CONNECTED", device.getAddress());

                String address = device.getAddress();
                String previous = pendingConnections.putIfAbsent(device, address);

                if (previous == null) {
                    // Hold a GATT connection until a client is allocated or the timeout releases it
                    acquireGatt(device);
                    scheduleConnectionTimeout(address, device);
                } else {
                    Timber.tag("ble_server")
                            .e("[%s] Connection is pending already", device.getAddress());
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Timber.tag("ble_server")
                        .v("[%s] [NEW.STATE] DISCONNECTED", device.getAddress());
                // A pending device has its timer cancelled here; in every case the device's GATT
                // connection is closed.
                String timeout = pendingConnections.remove(device);

                // Cancels the release timer of a device that never became a client.
                if (timeout != null) {
                    cancelConnectionTimeout(timeout);
                }
                closeGatt(device);

                // Only a confirmed client cancels its request timer and pending request and
                // reaches onDeviceDisconnected.
                ClientConnection client = clients.remove(device);
                if (client != null) {
                    cancelRequestTimeout(client);
                    cancelPendingRequest(client);
                    onDeviceDisconnected(device);
                }
            }
        }

        /**
         * Looks in the device's descriptor copies, then the registered descriptor; only when
         * neither exists does a client configuration read fall back to the stored subscription.
         * Any other unknown descriptor gets GATT_FAILURE.
         */
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattDescriptor descriptor) {

            Timber.tag("ble_server")
                    .v("[%s] [DESC.READ] From device at %s/%s",
                            device.getAddress(),
                            descriptor.getUuid(),
                            descriptor.getCharacteristic().getUuid());

            DescriptorKey key = DescriptorKey.fromDescriptor(descriptor);
            BluetoothGattDescriptor result = findClient(device)
                    .map(ClientConnection::getDescriptors)
                    .map(map -> map.get(key))
                    .orElse(null);
            if (result == null) {
                result = findDescriptorOf(descriptor).orElse(null);
            }
            // A registered client configuration descriptor skips this and is read below from its
            // own stored value.
            if (result == null && GattUtils.CLIENT_CHARACTERISTIC_CONFIG_UUID.equals(descriptor.getUuid())) {
                sendDescriptorRead(device, requestId, descriptor);
                return;
            }
            if (result != null) {
                byte[] value = result.getValue();

                if (value != null) {
                    sendReadResponse(device, requestId, offset, ByteBuffer.wrap(value));
                } else {
                    sendResponse(gattServer, device, BluetoothGatt.GATT_SUCCESS, requestId, 0, null);
                }
            } else {
                Timber.tag("ble_server")
                        .w("[%s] Reading unexpected descriptor: %s/%s",
                                device.getAddress(),
                                descriptor.getUuid(),
                                descriptor.getCharacteristic().getUuid());
                sendResponse(gattServer, device, BluetoothGatt.GATT_FAILURE, requestId, 0, null);
            }
        }

        /**
         * Acknowledges first by echoing the value, then updates subscriptions for a client
         * configuration write, then delivers the bytes to a descriptor notifier if one is
         * registered.
         */
        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {

            Timber.tag("ble_server")
                    .v("[%s] [DESC.WRITE] From device at %s/%s: %s",
                            device.getAddress(),
                            descriptor.getUuid(),
                            descriptor.getCharacteristic().getUuid(),
                            HexUtils.toHex(value));

            if (responseNeeded) {
                sendResponse(gattServer, device, BluetoothGatt.GATT_SUCCESS, requestId, offset, value);
            }

            if (GattUtils.CLIENT_CHARACTERISTIC_CONFIG_UUID.equals(descriptor.getUuid())) {
                applyDescriptorWrite(device, descriptor, value);
            }

            CharacteristicNotifier notifier = descriptorHandlers.get(DescriptorKey.fromDescriptor(descriptor));
            if (notifier != null) {
                notifier.deliver(device, value);
            }
        }

        /**
         * Every execute-write request is answered with GATT_FAILURE, whether it commits or
         * cancels.
         */
        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            Timber.tag("ble_server")
                    .v("[%s] [GATT.EXEC.WRITE] exec: %b", device.getAddress(), execute);

            sendResponse(gattServer, device, BluetoothGatt.GATT_FAILURE, requestId, 0, null);
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            Timber.tag("ble_server")
                    .v("[GATT] gattCallback.onMtuChanged(device=%s, mtu=%d)", device.getAddress(), mtu);
        }

        /**
         * Each notification the stack reports as sent completes the device's pending notify
         * request, whatever the status.
         */
        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            Timber.tag("ble_server")
                    .v("[%s] [GATT] gattCallback.onNotificationSent(status=%d)", device.getAddress(), status);

            findClient(device).ifPresent(BleGattServer.this::completeNotification);
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public void onPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status) {
            Timber.tag("ble_server")
                    .v("[%s] [GATT] gattCallback.onPhyRead(tx=%d, rx=%d, status=%d)", device.getAddress(), txPhy, rxPhy, status);
        }

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public void onPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
            Timber.tag("ble_server")
                    .v("[%s] [GATT] gattCallback.onPhyUpdate(tx=%d, rx=%d, status=%d)", device.getAddress(), txPhy, rxPhy, status);
        }

        /**
         * Called once per submitted service, on success or failure. The head is removed either
         * way, so a failed service is skipped, and the next one is submitted; after the last,
         * onServerStarted runs.
         */
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            Timber.tag("ble_server")
                    .v("[GATT] gattCallback.onServiceAdded(status=%d, service=%s)", status, service.getUuid());

            if (status == BluetoothGatt.GATT_SUCCESS) {
                servicesByUuid.put(service.getUuid(), service);
            }

            removeService(service);

            if (!addNextService()) {
                onServerStarted();
            }
        }
    }

    protected static final class DescriptorKey {
        public final UUID serviceUuid;
        public final UUID characteristicUuid;
        public final UUID descriptorUuid;

        private DescriptorKey(@NonNull UUID serviceUuid,
                              @NonNull UUID characteristicUuid, @NonNull UUID descriptorUuid) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.descriptorUuid = descriptorUuid;
        }

        public static DescriptorKey fromDescriptor(BluetoothGattDescriptor descriptor) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            BluetoothGattService service = characteristic.getService();

            return of(service, characteristic, descriptor);
        }

        /**
         * Reads the UUIDs directly, so none of the objects passed may be null.
         */
        public static DescriptorKey of(BluetoothGattService service, BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor) {
            return new DescriptorKey(service.getUuid(), characteristic.getUuid(), descriptor.getUuid());
        }

        /**
         * Equal when all three UUIDs are equal, which matches the hash below.
         */
        @Override
        public boolean equals(final Object o) {
            // Cheap check
            if (o == this) return true;
            if (!(o instanceof DescriptorKey)) return false;
            final DescriptorKey other = (DescriptorKey) o;
            final Object this$serviceUuid = this.serviceUuid;
            final Object other$serviceUuid = other.serviceUuid;
            if (this$serviceUuid == null ? other$serviceUuid != null : !this$serviceUuid.equals(other$serviceUuid))
                return false;
            final Object this$characteristicUuid = this.characteristicUuid;
            final Object other$characteristicUuid = other.characteristicUuid;
            if (this$characteristicUuid == null ? other$characteristicUuid != null : !this$characteristicUuid.equals(other$characteristicUuid))
                return false;
            final Object this$descriptorUuid = this.descriptorUuid;
            final Object other$descriptorUuid = other.descriptorUuid;
            if (this$descriptorUuid == null ? other$descriptorUuid != null : !this$descriptorUuid.equals(other$descriptorUuid))
                return false;
            return true;
        }

        /**
         * Combines the three hashes with multiplier 59, with 43 standing in for a null field.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $serviceUuid = this.serviceUuid;
            result = result * PRIME + ($serviceUuid == null ? 43 : $serviceUuid.hashCode());
            final Object $characteristicUuid = this.characteristicUuid;
            result = result * PRIME + ($characteristicUuid == null ? 43 : $characteristicUuid.hashCode());
            final Object $descriptorUuid = this.descriptorUuid;
            result = result * PRIME + ($descriptorUuid == null ? 43 : $descriptorUuid.hashCode());
            return result;
        }
    }

    /**
     * Value key of a service UUID and a characteristic UUID; characteristic objects from different
     * copies map to the same key, which is how per-client copies line up with registered ones.
     */
    protected static final class CharacteristicKey {
        public final UUID serviceUuid;
        public final UUID characteristicUuid;

        private CharacteristicKey(@NonNull UUID serviceUuid, @NonNull UUID characteristicUuid) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }

        public static CharacteristicKey fromCharacteristic(BluetoothGattCharacteristic characteristic) {
            BluetoothGattService service = characteristic.getService();

            return of(service, characteristic);
        }

        public static CharacteristicKey of(BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
            return new CharacteristicKey(service.getUuid(), characteristic.getUuid());
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof CharacteristicKey)) return false;
            final CharacteristicKey other = (CharacteristicKey) o;
            final Object this$serviceUuid = this.serviceUuid;
            final Object other$serviceUuid = other.serviceUuid;
            if (this$serviceUuid == null ? other$serviceUuid != null : !this$serviceUuid.equals(other$serviceUuid))
                return false;
            final Object this$characteristicUuid = this.characteristicUuid;
            final Object other$characteristicUuid = other.characteristicUuid;
            if (this$characteristicUuid == null ? other$characteristicUuid != null : !this$characteristicUuid.equals(other$characteristicUuid))
                return false;
            return true;
        }

        /**
         * Example: with a service hash of 1 and a characteristic hash of 2, the result is (1 × 59
         * + 1) × 59 + 2 = 3542.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $serviceUuid = this.serviceUuid;
            result = result * PRIME + ($serviceUuid == null ? 43 : $serviceUuid.hashCode());
            final Object $characteristicUuid = this.characteristicUuid;
            result = result * PRIME + ($characteristicUuid == null ? 43 : $characteristicUuid.hashCode());
            return result;
        }
    }

    /**
     * Readable names for AdvertiseCallback codes, used in the log and the toast; any other code
     * reads "unknown: " followed by the number.
     */
    private static String advertiseErrorText(int error) {
        switch (error) {
            case AdvertiseCallback.ADVERTISE_SUCCESS:
                return "success";
            case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                return "already started";
            case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                return "data too large";
            case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                return "unsupported";
            case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                return "internal";
            case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                return "too many advertisers";
        }

        return "unknown: " + error;
    }

    /**
     * Log-only names for the statuses this class sends; any other code prints as its number.
     */
    private static String gattStatusName(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT_FAILURE";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "GATT_INVALID_OFFSET";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "GATT_REQUEST_NOT_SUPPORTED";
        }

        return String.valueOf(status);
    }

    /**
     * Notification for one characteristic; delayMs is how long notifyCharacteristic waits for
     * onNotificationSent, and 0 waits without a timer.
     */
    protected static class NotifyRequest extends PendingRequest {
        public final BluetoothGattCharacteristic characteristic;
        private long delayMs = 0;

        private NotifyRequest(int requestId, BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
            super(requestId, RequestType.NotifyOrIndicate, device);
            this.characteristic = characteristic;
        }

        /**
         * Rejects negative values; returns this for chaining, as in withDelay(500,
         * TimeUnit.MILLISECONDS).
         */
        public NotifyRequest withDelayMillis(long timeout) {
            if (timeout < 0) {
                throw new IllegalArgumentException("Delay is negative: " + timeout);
            }

            this.delayMs = timeout;

            return this;
        }

        /**
         * Converts with TimeUnit.toMillis, so 2 seconds becomes 2000.
         */
        public NotifyRequest withDelay(long timeout, TimeUnit unit) {
            return withDelayMillis(unit.toMillis(timeout));
        }
    }

    /**
     * When processed, its value is set on the characteristic; the array reference is stored as
     * passed.
     */
    private static class WriteRequest extends PendingRequest {
        public final BluetoothGattCharacteristic characteristic;
        public final byte[] value;

        public WriteRequest(int requestId, BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
            super(requestId, RequestType.WriteCharacteristic, device);
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    /**
     * Base of queued work; type picks the cast in processQueue and in the timeout logs, and
     * requestId ties a timer to its request.
     */
    protected static abstract class PendingRequest {
        public final int requestId;
        public final RequestType type;
        public final BluetoothDevice device;

        protected PendingRequest(int requestId, RequestType type, BluetoothDevice device) {
            this.requestId = requestId;
            this.type = type;
            this.device = device;
        }

        public enum RequestType {
            WriteCharacteristic,
            NotifyOrIndicate,
        }
    }

    /**
     * Per-device state made by createClient: characteristic and descriptor copies served on reads,
     * subscriptions, and the request deque with its single in-flight request.
     */
    public static abstract class ClientConnection {
        public final BluetoothDevice device;
        private final Map<CharacteristicKey, BluetoothGattCharacteristic> characteristics = new ConcurrentHashMap<>();
        private final Map<DescriptorKey, BluetoothGattDescriptor> descriptors = new ConcurrentHashMap<>();
        /**
         * A present key means subscribed: true for notifications, false for indications.
         */
        private final Map<CharacteristicKey, Boolean> subscriptions = new ConcurrentHashMap<>();
        private final Deque<PendingRequest> queue = new ConcurrentLinkedDeque<>();
        /**
         * Starts at 0, so the first id handed out is 1.
         */
        private final AtomicInteger requestIds = new AtomicInteger(0);
        /**
         * At most one request is in flight; null means processQueue may start the next one.
         */
        private PendingRequest pendingRequest;

        public ClientConnection(@NonNull BluetoothDevice device) {
            this.device = device;
        }

        public int nextRequestId() {
            return requestIds.incrementAndGet();
        }

        public Map<CharacteristicKey, BluetoothGattCharacteristic> getCharacteristics() {
            return characteristics;
        }

        public PendingRequest getPendingRequest() {
            return pendingRequest;
        }

        public void setPendingRequest(PendingRequest pendingRequest) {
            this.pendingRequest = pendingRequest;
        }

        public Map<DescriptorKey, BluetoothGattDescriptor> getDescriptors() {
            return descriptors;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public Deque<PendingRequest> getQueue() {
            return queue;
        }

        public Map<CharacteristicKey, Boolean> getSubscriptions() {
            return subscriptions;
        }
    }
}
