/*
 * Tracks the Bluetooth adapter as three integer states: -1 unsupported, 0 disabled and 1 enabled.
 * It also lets callers request a switch between 0 and 1. Adding the first StateListener reads the
 * current state and registers an ACTION_STATE_CHANGED receiver. Each broadcast is collapsed to 0
 * or 1, and listeners are told only when that value changes; removing the last listener
 * unregisters the receiver. openSession reuses the same mechanism, adding a temporary listener
 * that completes once the tracked state reaches the requested value.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Collection;

import app.observers.StateMachine;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import timber.log.Timber;

/**
 * State controller of bluetooth adapters
 */
public final class BluetoothStateMonitor implements StateMachine {
    /**
     * Cached state, meaningful only while stateReceiver is registered; otherwise getState reads
     * the adapter directly.
     */
    private int currentState = -1;
    private final Collection listeners;
    private BroadcastReceiver stateReceiver;
    /**
     * Cached multiple-advertisement support; null until it has been read while the adapter was on.
     */
    private Boolean leSupported = null;
    private final Context contextWrapper;

    /**
     * Creates a new bluetooth state monitor
     *
     * @param context the context used for BLE state change notifications
     */
    public BluetoothStateMonitor(Context context) {
        this.contextWrapper = new ContextWrapper(context);
        this.listeners = Lists.newCopyOnWriteArrayList();
    }

    static void dispatchStateChanged(BluetoothStateMonitor monitor, int previousState, int newState) {
        monitor.onStateChanged(previousState, newState);
    }

    private int readAdapterState() {
        return !BluetoothUtils.isBluetoothSupported() ? -1 :
                (BluetoothUtils.isBluetoothEnabled() ? 1 : 0);
    }

    private static void completeIfStateMatches(int expectedState, CompletableEmitter emitter, int currentState) {
        if (currentState == expectedState) {
            emitter.onComplete();
        }
    }

    private void unregisterListener(StateListener listener) {
        removeStateListener(listener);
    }

    private void applyStateRequest(int requestedState, CompletableEmitter emitter) {
        final int state = getState();

        Timber.tag("ble_state").i("Transitioning from state %s to state %s", stateName(state), stateName(requestedState));
        // Unsupported hardware fails at once, before any listener is added or toggle attempted.
        if (state == -1) {
            emitter.onError(new UnsupportedOperationException("BLE hardware is unsupported"));
            return;
        }

        if (requestedState == state) {
            emitter.onComplete();
            return;
        }

        // The listener is added before the adapter is toggled, so the broadcast for the new state
        // cannot arrive unheard; adding it also subscribes the receiver if it was not already
        // registered.
        final StateListener listener = stateState -> completeIfStateMatches(requestedState, emitter, stateState);
        addStateListener(listener);
        // Disposing the Completable removes the temporary listener, which may in turn unregister
        // the receiver if it was the last one.
        emitter.setCancellable(() -> unregisterListener(listener));

        final boolean success = requestedState == 1
                ? BluetoothUtils.enableBluetooth()
                : BluetoothUtils.disableBluetooth();

        // Only a refused request is reported here; success is signalled later, when the broadcast
        // drives the temporary listener to onComplete.
        if (!success) {
            emitter.onError(new RuntimeException("Failed to change bluetooth state"));
        }
    }

    private void notifyListeners() {
        for (StateListener listener : (Collection<StateListener>) listeners) {
            listener.onStateChanged(currentState);
        }
    }

    private void onStateChanged(int previousState, int newState) {
        Timber.tag("ble_state").d("Adapter state changed from %s to %s", BluetoothUtils.stateToString(previousState), BluetoothUtils.stateToString(newState));
        // Advertisement support is read once, the first time the
        // adapter turns on.
        if (leSupported == null && newState == BluetoothAdapter.STATE_ON && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leSupported = BluetoothUtils.isMultipleAdvertisementSupported();
        }

        // While enabled, only STATE_OFF drops the state to 0; while disabled, only STATE_ON raises
        // it to 1. For example, from 1 a STATE_TURNING_OFF keeps 1, and a later STATE_OFF gives 0
        // and exactly one notification; from 0, STATE_TURNING_ON keeps 0 until STATE_ON arrives.
        final int stateNew1 = currentState == 1 ? (newState != BluetoothAdapter.STATE_OFF ? 1 : 0)
                : (newState == BluetoothAdapter.STATE_ON ? 1 : 0);
        if (currentState != stateNew1) {
            currentState = stateNew1;
            Timber.tag("ble_state").d("Bluetooth state changed: %d", currentState);
            notifyListeners();
        }
    }

    private static String stateName(int state) {
        switch (state) {
            case 0:
                return "DISABLED";
            case 1:
                return "ENABLED";
            case -1:
                return "UNSUPPORTED";
        }
        // Any value other than -1, 0 or 1 throws here instead of returning a name.
        throw new IllegalStateException("Unexpected value: " + state);
    }

    private void subscribeStateChanges() {
        if (stateReceiver == null && BluetoothUtils.isBluetoothSupported()) {
            // Re-read on every new subscription, because broadcasts missed while unsubscribed
            // would otherwise leave currentState stale.
            currentState = readAdapterState();
            Timber.tag("ble_state").d("Subscribing to bluetooth state: %d", currentState);

            stateReceiver = new StateChangeReceiver();
            contextWrapper.registerReceiver(stateReceiver, new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED
            ));
        }
    }

    private void unsubscribeStateChanges() {
        if (stateReceiver != null) {
            Timber.tag("ble_state").d("Unsubscribing from bluetooth state");
            contextWrapper.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    public int getState() {
        if (stateReceiver != null) {
            return currentState;
        }

        return readAdapterState();
    }

    @Override
    public Boolean isReady() {
        // Returns FALSE before Lollipop or without Bluetooth, and the cached value once known.
        // Returns null while the adapter is off and support cannot be read yet; otherwise it reads
        // the value and caches it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !BluetoothUtils.isBluetoothSupported()) {
            return Boolean.FALSE;
        }

        if (leSupported != null) {
            return leSupported;
        }

        if (!BluetoothUtils.isBluetoothEnabled()) {
            return null;
        }

        leSupported = BluetoothUtils.isMultipleAdvertisementSupported();
        return leSupported;
    }

    @Override
    public Completable openSession(int state) {
        // Only 0 or 1 may be requested; other values throw IllegalArgumentException right away,
        // before any Completable exists.
        Preconditions.checkArgument(state == 1 || state == 0);
        // Nothing happens until the Completable is subscribed, and each subscription runs
        // applyStateRequest afresh.
        return Completable.create(emitter -> applyStateRequest(state, emitter));
    }

    @Override
    public void removeStateListener(StateListener listener) {
        listeners.remove(listener);
        // The last removal unregisters the receiver; the next addStateListener re-reads the
        // adapter state.
        if (listeners.isEmpty()) {
            unsubscribeStateChanges();
        }
    }

    @Override
    public void addStateListener(StateListener listener) {
        listeners.add(listener);
        subscribeStateChanges();
    }

    private class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to STATE_OFF, which the collapse in onStateChanged treats as
            // disabled.
            final int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
            dispatchStateChanged(BluetoothStateMonitor.this, previousState, newState);
        }
    }
}
