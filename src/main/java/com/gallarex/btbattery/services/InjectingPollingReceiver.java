/*
 * Defers dependency injection of the receiver until its first onReceive. The component is taken
 * from Hilt's BroadcastReceiverComponentManager for that Context, and it injects this object as a
 * PollingBroadcastReceiver; that cast fails for any other subclass. A volatile flag is checked
 * both outside and inside a lock, so concurrent broadcasts inject exactly once.
 */
package com.gallarex.btbattery.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

abstract class InjectingPollingReceiver extends BroadcastReceiver {
    private volatile boolean injected = false;
    private final Object injectLock = new Object();
    private final boolean deferredInjection;
    protected void injectIfNeeded(Context context) {
        if (!injected) {
            synchronized (injectLock) {
                if (!injected) {
                    PollingReceiverComponent entry
                            = (PollingReceiverComponent) BroadcastReceiverComponentManager.generatedComponent(context);
                    entry.inject((PollingBroadcastReceiver) UnsafeCasts.unsafeCast(this));
                    injected = true;
                }
            }
        }
    }

    InjectingPollingReceiver() {
        deferredInjection = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        injectIfNeeded(context);
    }
}
