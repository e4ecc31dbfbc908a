/*
 * Base receiver that injects the dependencies of its PirBroadcastReceiver subclass on the first
 * onReceive. It does this once per receiver instance, through the Hilt component obtained from the
 * context.
 */
package com.gallarex.btbattery.services.pir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pir.PirReceiverCallback;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

import dagger.hilt.internal.Preconditions;

abstract class PirReceiverBase extends BroadcastReceiver {
    // Start injection ----
    private volatile boolean injected = false;

    private final Object injectLock = new Object();

    protected void injectOnce(Context context) {
        // Double-checked locking: the volatile flag lets later calls skip the lock, and the
        // recheck inside the lock stops two concurrent first calls from both injecting.
        if (injected) {
            return;
        }

        synchronized (injectLock) {
            if (injected) {
                return;
            }

            PirReceiverCallback injector =
                    (PirReceiverCallback) BroadcastReceiverComponentManager.generatedComponent(context);
            // Injection goes through the component's onPirReceived with the concrete
            // PirBroadcastReceiver; the cast throws for any other subclass.
            injector.onPirReceived((PirBroadcastReceiver) Preconditions.checkNotNull(this));
            injected = true;
        }
    }
    // End injection ----

    PirReceiverBase() {
        enabled = false;
    }

    private final boolean enabled;

    @Override
    public void onReceive(Context context, Intent intent) {
        injectOnce(context);
    }
}
