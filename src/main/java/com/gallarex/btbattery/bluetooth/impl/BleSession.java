/*
 * Keeps a Nordic BleManager connection to one Bluetooth address and reports failures to a subclass
 * through notifyDisconnected. setAutoReconnect starts the session by resolving the device, and
 * stop clears it. Every connect goes through connectWithTimeout. An initial attempt gets only a
 * 15-second timeout, and later ones retry Integer.MAX_VALUE times. A successful connect turns on
 * autoReconnect, so close then schedules a reconnect one second later. A listener registered with
 * the given StateMachine also reconnects whenever it reports state 1. Reconnect tasks and the
 * manager share one handler on the main looper.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.ble.callback.FailCallback;
import com.google.common.base.Preconditions;
import logging.Logger2;
import timber.log.Timber;
import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.ConnectRequest;
import app.observers.StateMachine;
import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;

/**
 * A session counts as started while it holds a device, and isStarted reports exactly that.
 * autoReconnect decides whether e1 schedules a reconnect.
 */
public abstract class BleSession extends BleManager implements BluetoothSession {

    /**
     * 400 days is 400 × 86,400,000 = 34,560,000,000 ms, which fits in a long but not in an int. It
     * is the timeout of non-initial connects, so a retrying request practically does not expire.
     */
    private static final long AUTO_RECONNECT_TIMEOUT_MS = TimeUnit.DAYS.toMillis(400);
    private static final long CONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);
    private static final long RECONNECT_DELAY_MS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Set to the negation of isInitialConnect at each connect and to true once a connect succeeds;
     * close reads it to decide whether to reschedule.
     */
    private boolean autoReconnect;
    private final Context context;
    private final Handler handler;
    private BluetoothDevice device;
    public final String deviceAddress;
    private final StateMachine listenerRegistry;
    /**
     * The single pending reconnect posted to handler, or null; it is cleared before it runs or
     * when it is cancelled.
     */
    private Runnable reconnectTask;
    private final String sessionName;
    /**
     * Non-null exactly while the listener is registered, which keeps attach and detach from
     * registering or removing twice.
     */
    private StateMachine.StateListener sessionListener;

    private class ForegroundReconnector implements StateMachine.StateListener {
        @Override
        public void onStateChanged(int state) {
            // State 1 from the registry triggers a non-initial connect, but only while the session
            // holds a device.
            if (state == 1 && BleSession.this.hasDevice()) {
                BleSession.this.connectWithDefaultTimeout(false);
            }
        }
    }

    private boolean hasDevice() {
        return isStarted();
    }

    private void attachSessionListener() {
        if (this.sessionListener == null) {
            this.sessionListener = new ForegroundReconnector();
            this.listenerRegistry.addStateListener(this.sessionListener);
        }
    }

    private void detachSessionListener() {
        StateMachine.StateListener stateListener = this.sessionListener;
        if (stateListener != null) {
            this.listenerRegistry.removeStateListener(stateListener);
            this.sessionListener = null;
        }
    }

    private void closeGattIfIdle() {
        // This can run directly or from a posted task, and the connection may have come up in
        // between, so close happens only if it is still not connected.
        if (!isConnected()) {
            close();
        }
    }

    private void onDeviceConnected(BluetoothDevice connectedDevice) {
        this.autoReconnect = true;
    }

    private final FailCallback connectCallback = new FailCallback() {
        @Override
        public void onRequestFailed(BluetoothDevice device, int status) {
            Logger2.tag("ble_session").warn("[%s] Connect to device failed %d", device.getAddress(), status);
            ConnectionFailure reason;
            // Status -100 becomes BluetoothDisabled, -5 becomes Timeout, and any other status
            // becomes Rejected.
            switch (status) {
                case -100:
                    reason = ConnectionFailure.BluetoothDisabled;
                    break;
                case -5:
                    reason = ConnectionFailure.Timeout;
                    break;
                default:
                    reason = ConnectionFailure.Rejected;
                    break;
            }
            BleSession.this.notifyDisconnected(reason);
        }
    };

    private void runScheduledReconnect() {
        // Cleared first, so a later cancel does not try to remove a task that has already run.
        this.reconnectTask = null;
        Logger2.tag("ble_session").verbose("[%s] Reconnecting task is started", this.deviceAddress);
        // The session may have been stopped or reconnected while the task waited, so it connects
        // only when it is still started and disconnected.
        if (isStarted() && !isConnected()) {
            connectWithDefaultTimeout(false);
        }
    }

    protected void onConnectionAttempt(BluetoothDevice attemptedDevice, ConnectRequest request) {
    }

    protected final void disconnectSession() {
        // Throws IllegalStateException if the session was never started or has been stopped.
        Preconditions.checkState(isStarted());
        // An unconnected manager is closed first. That close may schedule a reconnect, but the
        // connect below cancels it, so only the fresh request remains.
        if (!isConnected()) {
            Logger2.tag("ble_session").info("[%s] Disconnecting session (%s) to device", this.deviceAddress, this.sessionName);
            close();
        }
        connectWithDefaultTimeout(false);
    }

    protected void scheduleDefaultReconnect() {
        scheduleReconnect(RECONNECT_DELAY_MS);
    }

    @Override
    public final void log(int priority, String message) {
        // Receives the Nordic library's log output and forwards it to Timber under "ble_nrf" with
        // the address prefixed; the priority passes through unchanged.
        Timber.tag("ble_nrf").log(priority, "[%s] %s", this.deviceAddress, message);
    }

    protected final void scheduleReconnect(long delay) {
        cancelScheduledReconnect();
        final BleSession session = this;
        this.reconnectTask = new Runnable() {
            @Override
            public void run() {
                session.runScheduledReconnect();
            }
        };
        Logger2.tag("ble_session").debug("[%s] Scheduling reconnect in %dms", this.deviceAddress, Long.valueOf(delay));
        handler.postDelayed(this.reconnectTask, delay);
    }

    @Override
    public boolean isStarted() {
        return this.device != null;
    }

    @Override
    public void connect() {
        // Only a started, currently disconnected session acts: disconnectSession closes the
        // manager and enqueues a fresh non-initial connect.
        if (!isConnected() && isStarted()) {
            disconnectSession();
        }
    }

    @Override
    public String getAddress() {
        return this.sessionName;
    }

    @Override
    public void close() {
        super.close();
        // Any old task is dropped before a new one is scheduled. Nothing is scheduled while
        // autoReconnect is false or once stop has cleared device.
        cancelScheduledReconnect();
        if (isAutoReconnect() && isStarted()) {
            scheduleDefaultReconnect();
        }
    }

    protected final void cancelScheduledReconnect() {
        if (this.reconnectTask != null) {
            Logger2.tag("ble_session").debug("[%s] Cancelling scheduled reconnect", this.deviceAddress);
            handler.removeCallbacks(this.reconnectTask);
            this.reconnectTask = null;
        }
    }

    protected void connectWithDefaultTimeout(boolean isInitialConnect) {
        connectWithTimeout(isInitialConnect, CONNECT_TIMEOUT_MS);
    }

    protected final void connectWithTimeout(boolean isInitialConnect, long timeoutMs) {
        Preconditions.checkState(isStarted());
        Preconditions.checkState(this.device != null);
        cancelScheduledReconnect();
        Logger2.tag("ble_session").info("[%s] Connecting session (%s) to device", this.deviceAddress, this.sessionName);
        // An initial attempt turns autoReconnect off until the done callback turns it back on, so
        // a close during or after a failed first attempt schedules no reconnect.
        this.autoReconnect = !isInitialConnect;
        ConnectRequest connectRequest = connect(this.device).fail(this.connectCallback).useAutoConnect(true);
        // Example: setAutoReconnect(true) arrives here with isInitialConnect true and waits at
        // most 15,000 ms. A state-1 event or a scheduled reconnect passes false and gets
        // Integer.MAX_VALUE retries within 400 days.
        if (isInitialConnect) {
            connectRequest.timeout(timeoutMs);
        } else {
            connectRequest.retry(Integer.MAX_VALUE).timeout(AUTO_RECONNECT_TIMEOUT_MS);
        }
        // Subclasses see the request before the success handler is attached and before enqueue() is
        // called on it.
        onConnectionAttempt(this.device, connectRequest);
        final BleSession session = this;
        connectRequest.done(connectedDevice -> session.onDeviceConnected(connectedDevice));
        connectRequest.enqueue();
        // Only logs; no retry or failure report is made here when the state is still 0 right after
        // enqueueing.
        if (getConnectionState() == 0) {
            Logger2.tag("ble_session").info("[%s] Connection to device has failed, awaiting for BT adapter", this.deviceAddress);
        }
    }

    protected final void disconnectWithReason(ConnectionFailure reason) {
        if (!isStarted()) {
            Logger2.tag("ble_session").warn("[%s] Ignored attempt to disconnect session (%s) to device", this.deviceAddress, this.sessionName);
            return;
        }
        requestDisconnect();
        notifyDisconnected(reason);
    }

    protected final void requestDisconnect() {
        Preconditions.checkState(isStarted());
        // Connected and ready: pending requests are cancelled so the disconnect is not queued
        // behind them. Connected but not ready: the close is posted to the handler and re-checked
        // there. Not connected: the manager is closed at once.
        if (isConnected() && isReady()) {
            Logger2.tag("ble_session").info("[%s] Disconnecting session (%s) to device by enqueueing request", this.deviceAddress, this.sessionName);
            cancelQueue();
            disconnect().enqueue();
        } else if (isConnected()) {
            Logger2.tag("ble_session").info("[%s] Disconnecting session (%s) to device by posted close", this.deviceAddress, this.sessionName);
            final BleSession session = this;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    session.closeGattIfIdle();
                }
            });
        } else {
            Logger2.tag("ble_session").info("[%s] Disconnecting session (%s) to device by close", this.deviceAddress, this.sessionName);
            closeGattIfIdle();
        }
    }

    protected final boolean isAutoReconnect() {
        return this.autoReconnect;
    }

    @Override
    public void stop() {
        if (isStarted()) {
            // Detaching first keeps a state-1 event from starting a new connect during teardown.
            detachSessionListener();
            requestDisconnect();
            // requestDisconnect may close the manager, and close can schedule a reconnect while
            // device is still set; cancelling afterwards and then clearing device removes that
            // task.
            cancelScheduledReconnect();
            this.device = null;
            Logger2.tag("ble_session").info("[%s] Closing session (%s) to device", this.deviceAddress, this.sessionName);
        }
    }

    protected abstract void notifyDisconnected(ConnectionFailure reason);

    @Override
    public void setAutoReconnect(boolean firstAttempt) {
        // A started session is left alone, so repeated calls do not reconnect; firstAttempt is
        // passed on as isInitialConnect.
        if (isStarted()) {
            return;
        }
        Logger2.tag("ble_session").info("[%s] Starting session (%s) to device", this.deviceAddress, this.sessionName);
        if (!BluetoothAdapter.checkBluetoothAddress(this.deviceAddress)) {
            Logger2.tag("ble_session").warn("[%s] Invalid BT address", this.deviceAddress);
            // On an invalid address or missing permissions, device stays null, so the session does
            // not start and the caller hears only through notifyDisconnected.
            notifyDisconnected(ConnectionFailure.Rejected);
            return;
        }
        if (BluetoothUtils.isBluetoothPermissionMissing(this.context)) {
            Logger2.tag("ble_session").warn("[%s] Permissions for BLE connecting are not granted", this.deviceAddress);
            notifyDisconnected(ConnectionFailure.BluetoothPermissionsRequired);
            return;
        }
        // The listener is attached before connecting, so a state change during the first attempt
        // is already seen.
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.deviceAddress);
        attachSessionListener();
        connectWithDefaultTimeout(firstAttempt);
    }

    protected BleSession(Context context, String sessionName, String deviceAddress, StateMachine connectionListenerRegistry) {
        // BleManager gets an async handler on the main looper; reconnects are posted to it too.
        this(context, sessionName, deviceAddress, connectionListenerRegistry, HandlerCompat.createAsync(Looper.getMainLooper()));
    }

    private BleSession(Context context, String sessionName, String deviceAddress, StateMachine connectionListenerRegistry, Handler handler) {
        super(context, handler);
        this.handler = handler;
        this.context = context;
        this.sessionName = sessionName;
        this.deviceAddress = deviceAddress;
        this.listenerRegistry = connectionListenerRegistry;
    }
}
