/*
 * Interface pairing register and unregister calls for ScanResultListener objects and for scan
 * callbacks keyed by HubRemoteId; each listener receives a PhysicalDevice with a HubRemoteId.
 */
package com.gallarex.btbattery.bluetooth.impl;

import device.PhysicalDevice;
import app.hub.HubRemoteId;

public interface ScanCallbackRegistry {

    void registerListener(ScanResultListener listener);

    void registerScanCallback(HubRemoteId scanningId);

    void unregisterListener(ScanResultListener listener);

    void unregisterScanCallback(HubRemoteId scanningId);

    interface ScanResultListener {
        void onScanResult(PhysicalDevice device, HubRemoteId id);
    }
}
