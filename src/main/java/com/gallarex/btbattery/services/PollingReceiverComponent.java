/*
 * Injection target that InjectingPollingReceiver casts Hilt's receiver component to.
 */
package com.gallarex.btbattery.services;

public interface PollingReceiverComponent {
    void inject(PollingBroadcastReceiver receiver);
}
