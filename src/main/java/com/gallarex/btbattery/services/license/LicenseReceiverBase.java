/*
 * Base receiver that injects the dependencies of its LicenseNotificationBroadcastReceiver subclass
 * on the first onReceive. It does this once per receiver instance, through the Hilt component
 * obtained from the context.
 */
package com.gallarex.btbattery.services.license;

import licensing.LicenseReceiverInjector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

import dagger.hilt.internal.Preconditions;

abstract class LicenseReceiverBase extends BroadcastReceiver {
    // Start injection ----
    private volatile boolean injected = false;

    private final Object injectLock = new Object();

    protected void injectOnce(Context context) {
        // Double-checked locking: the volatile flag lets later calls skip the lock, and the second
        // check inside the lock stops two concurrent first calls from both injecting.
        if (injected) {
            return;
        }

        synchronized (injectLock) {
            if (injected) {
                return;
            }

            LicenseReceiverInjector injector =
                    (LicenseReceiverInjector) BroadcastReceiverComponentManager.generatedComponent(context);
            // The cast means only a LicenseNotificationBroadcastReceiver can be injected here; any
            // other subclass would throw ClassCastException.
            injector.injectReceiver((LicenseNotificationBroadcastReceiver) Preconditions.checkNotNull(this));
            injected = true;
        }
    }
    // End injection ----

    LicenseReceiverBase() {
        enabled = false;
    }

    private final boolean enabled;

    @Override
    public void onReceive(Context context, Intent intent) {
        injectOnce(context);
    }
}
