/*
 * Reports changes of the local Bluetooth adapter name to registered TextListener instances. The
 * first addListener registers a receiver for ACTION_LOCAL_NAME_CHANGED, but only if Bluetooth is
 * supported. Removing the last listener unregisters that receiver. Each received non-null name is
 * passed to every listener. Nothing is delivered at subscription time, only later name changes.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Objects;

import java.util.Collection;

import app.observers.TextSource;
import com.google.common.collect.Lists;
import timber.log.Timber;

/**
 * The source of the host device name
 */
public final class BluetoothNameMonitor implements TextSource {
    private final Context contextWrapper;
    private final Collection listeners;
    private BroadcastReceiver nameReceiver;

    @Override
    public void addListener(TextSource.TextListener listener) {
        listeners.add(listener);
        // Called on every add, but subscribe registers only when no receiver exists, so later adds
        // do not register twice; without Bluetooth support nothing is registered and listeners are
        // never notified.
        subscribe();
    }

    @Override
    public void removeListener(TextListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            unsubscribe();
        }
    }

    /**
     * Creates a new name source
     *
     * @param context the context used to register a bluetooth adapter name update listener
     */
    public BluetoothNameMonitor(Context context) {
        this.contextWrapper = new ContextWrapper(context);
        // Copy-on-write list, so notifyName iterates a snapshot while listeners may be added or
        // removed concurrently.
        this.listeners = Lists.newCopyOnWriteArrayList();
    }

    private void notifyName(String name) {
        for (TextListener listener : (Collection<TextListener>) listeners) {
            listener.onTextChanged(name);
        }
    }

    private void subscribe() {
        if (nameReceiver == null && BluetoothUtils.isBluetoothSupported()) {
            nameReceiver = new NameChangeReceiver();
            Timber.tag("ble_name").d("Subscribing to bluetooth name");
            contextWrapper.registerReceiver(nameReceiver, new IntentFilter(
                    BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED
            ));
        }
    }

    private void unsubscribe() {
        if (nameReceiver != null) {
            Timber.tag("ble_name").d("Unsubscribing from bluetooth name");
            contextWrapper.unregisterReceiver(nameReceiver);
            nameReceiver = null;
        }
    }

    private class NameChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (Objects.equals(action, BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)) {
                final String deviceName = intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);
                // A broadcast without the name extra is dropped rather than passed on as null.
                if (deviceName == null) {
                    return;
                }

                notifyName(deviceName);
            }
        }
    }
}
