/*
 * Runs a filtered Bluetooth LE scan through the Nordic compat scanner and keeps, per device
 * address, the latest result that a BatteryDeviceScanner matches to a PhysicalDevice. start()
 * checks permissions and the adapter, builds settings and filters, starts the scan and registers
 * an adapter-state receiver. Results then flow from the callback through matchDevice and addDevice
 * into the map and out to each ScanListener. Two pieces of state work together: a non-null
 * scanCallback means a scan is running, while discovering means one was requested, so the receiver
 * can restart the scan after the adapter comes back on. stop() ends both and clears the cache.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.bluetooth.BluetoothScanner;
import collect.MapFactory;
import device.PhysicalDevice;
import logging.Logger;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import app.reflect.SignalStrength;

import java.util.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Discovers supported devices in range with the Nordic scanner and keeps the latest result per device address.
 */
public final class BleDiscoveryScanner implements BluetoothScanner {
    /**
     * Copy-on-write list, so a listener may add or remove listeners during a notification loop
     * without a ConcurrentModificationException; each loop iterates over a snapshot.
     */
    private final Collection<ScanListener> listeners;
    /**
     * Keyed by deviceAddress(). A repeat sighting replaces the value but keeps the key's first
     * insertion position, so getResults() lists devices in the order they were first seen.
     */
    private final LinkedHashMap<String, BluetoothScanner.ScanResult> discoveredDevices;
    private final BatteryDeviceScanner deviceMatcher;
    private final Context context;
    private final BluetoothLeScannerCompat scanner;
    /**
     * Non-null only between registerStateReceiver and unregisterStateReceiver; the null checks in
     * those helpers keep it from being registered twice or unregistered twice.
     */
    private BroadcastReceiver stateReceiver;
    /**
     * True from a start() that passes its checks until stop(). stopDiscovery leaves it set, which
     * is what lets the receiver restart the scan after STATE_ON.
     */
    private boolean discovering;
    /**
     * The same instance given to startScan must be passed to stopScan to end that scan; null means
     * no scan is running.
     */
    private DiscoveryScanCallback scanCallback;

    public BleDiscoveryScanner(Context context, BatteryDeviceScanner.PatternSelector patternSelector) {
        // Permission checks and receiver registration both go through this wrapper.
        this.context = new ContextWrapper(context);
        this.scanner = BluetoothLeScannerCompat.getScanner();
        this.deviceMatcher = new BatteryDeviceScanner(patternSelector);
        this.discoveredDevices = MapFactory.newLinkedHashMap();
        this.listeners = new CopyOnWriteArrayList<>();
    }

    private Optional<PhysicalDevice> matchDevice(no.nordicsemi.android.support.v18.scanner.ScanResult result) {
        return deviceMatcher.findMatchingDevice(result);
    }

    private List buildScanFilters() {
        return deviceMatcher.createAllTargets();
    }

    /**
     * Ends only the running scan: discovering, the receiver and the cached results stay as they
     * are, so a later STATE_ON can restart it. With no scan running it does nothing.
     */
    private void stopDiscovery() {
        if (!isScanning()) {
            return;
        }
        scanner.stopScan(scanCallback);
        scanCallback = null;
        Logger.tag("ble_discovery")
                .info("Nordic discovery stopped");
        // Listeners hear of the stop through onScanStarted, the same call start() makes.
        notifyStateChanged();
    }

    /**
     * Full shutdown. It clears discovering before an adapter STATE_ON arrives so the receiver does
     * not restart the scan. It also drops all cached results. Does nothing unless a scan is
     * running or was requested.
     */
    @Override
    public void stop() {
        if (!isScanning() && !discovering) {
            return;
        }
        stopDiscovery();
        unregisterStateReceiver();
        discovering = false;
        // After this, getResults() returns an empty list until new sightings arrive.
        discoveredDevices.clear();
    }

    @Override
    public void addListener(ScanListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isScanning() {
        // Tracks only the running scan, not the discovering request.
        return scanCallback != null;
    }

    @Override
    public void start() {
        // Repeat calls while scanning do nothing, so the receiver's STATE_ON call cannot start a
        // second scan.
        if (isScanning()) {
            return;
        }
        // From API 31 (S) the scan-permission check comes first, then the adapter; earlier
        // versions check the adapter, location permission and location services in that order.
        // Each failure reports one ScanFailure and returns with discovering unchanged and no scan
        // running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Check BLE permissions.
            if (!BluetoothUtils.hasScanPermissions(context)) {
                Logger.tag("ble_discovery")
                        .warn("Bluetooth permissions are not granted");
                notifyErrorToListeners(ScanFailure.BluetoothPermissionsMissing);
                return;
            }
            // Check BLE adapter.
            if (!BluetoothUtils.isBluetoothEnabled()) {
                Logger.tag("ble_discovery")
                        .warn("Bluetooth is not supported or disabled");
                notifyErrorToListeners(ScanFailure.BluetoothDisabled);
                return;
            }
        } else {
            // Check BLE adapter.
            if (!BluetoothUtils.isBluetoothEnabled()) {
                Logger.tag("ble_discovery")
                        .warn("Bluetooth is not supported or disabled");
                notifyErrorToListeners(ScanFailure.BluetoothDisabled);
                return;
            }
            // Check location permissions.
            if (!BluetoothUtils.hasLocationPermissions(context)) {
                Logger.tag("ble_discovery")
                        .warn("Location permissions are not granted");
                notifyErrorToListeners(ScanFailure.LocationPermissionsMissing);
                return;
            }
            // Check location services.
            if (!BluetoothUtils.isLocationEnabled(context)) {
                Logger.tag("ble_discovery")
                        .warn("Location services are disabled");
                notifyErrorToListeners(ScanFailure.LocationServicesDisabled);
                return;
            }
        }
        Logger.tag("ble_discovery")
                .info("Nordic discovery starts");
        // Set before the scan starts, so the request survives a later adapter off and on cycle.
        discovering = true;
        // Assigned before startScan, so isScanning() already reports true while the scan is being
        // started.
        scanCallback = new DiscoveryScanCallback();
        // Build scan settings.
        ScanSettings settings = new ScanSettings.Builder()
                .setLegacy(false)
                .setScanMode(2)
                .setReportDelay(500L) // Batch results every half second.
                .setUseHardwareBatchingIfSupported(false)
                .setUseHardwareCallbackTypesIfSupported(false)
                .build();
        // Build scan filters.
        List filters = buildScanFilters();
        // Start scan.
        scanner.startScan(filters, settings, scanCallback);
        // Registered after the scan starts; the null check inside keeps a restart from STATE_ON
        // from adding a second receiver.
        registerStateReceiver();
        // Notify listeners.
        notifyStateChanged();
    }

    @Override
    public List<BluetoothScanner.ScanResult> getResults() {
        // Returns a copy, so callers can hold or change it without touching the cache.
        return new ArrayList<>(discoveredDevices.values());
    }

    private SignalStrength resolveSignalLevel(no.nordicsemi.android.support.v18.scanner.ScanResult result) {
        // A reading that maps to NoSignal is raised to LowSignal, so a device that was just heard
        // never reports NoSignal.
        SignalStrength level = SignalStrength.fromRssi(result.getRssi());
        if (level == SignalStrength.NoSignal) {
            level = SignalStrength.LowSignal;
        }
        return level;
    }

    private void notifyResult(BluetoothScanner.ScanResult result) {
        for (ScanListener listener : listeners) {
            listener.onScanResult(this, result);
        }
    }

    private void notifyErrorToListeners(ScanFailure status) {
        for (ScanListener listener : listeners) {
            listener.onScanFailed(status);
        }
    }

    private void notifyStateChanged() {
        for (ScanListener listener : listeners) {
            listener.onScanStarted(this);
        }
    }

    private void addDevice(PhysicalDevice physicalDevice, BluetoothDevice bluetoothDevice,
                           SignalStrength signalLevel, long timestamp,
                           ScanRecord scanRecord) {
        // The bond state sits in a lambda, so getBondState() runs each time the lambda is invoked,
        // not when the result is created.
        BluetoothScanner.ScanResult discoveryDevice = BluetoothScanner.ScanResult.create(physicalDevice, signalLevel,
                timestamp, () -> bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED);
        // Replaces any earlier result for the same address, then notifies every listener with the
        // new one, even for a device already listed.
        discoveredDevices.put(physicalDevice.deviceAddress(), discoveryDevice);
        notifyResult(discoveryDevice);
    }

    private void registerStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new BluetoothStateReceiver();
            context.registerReceiver(stateReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /**
     * Restarts discovery when the Bluetooth adapter turns on and stops it when the adapter turns off.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to STATE_OFF and is handled like the adapter turning off.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.STATE_OFF);
            Logger.tag("ble_discovery")
                    .info("[Broadcast] Action received: %s, state changed to %s",
                    BluetoothAdapter.ACTION_STATE_CHANGED,
                    BluetoothUtils.stateToString(state));
            // Intermediate states such as STATE_TURNING_ON and STATE_TURNING_OFF match no case and
            // cause no action.
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    // Restarts only while discovery is requested; start() runs all permission and
                    // adapter checks again.
                    if (discovering) {
                        start();
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    // Ends the scan but keeps discovering and this receiver, so the next STATE_ON
                    // restarts it.
                    stopDiscovery();
                    break;
            }
        }
    }

    /**
     * Single and batched results take the same path of status check, matching and addDevice;
     * results that match no PhysicalDevice are dropped.
     */
    final class DiscoveryScanCallback extends ScanCallback {
        /**
         * Divides getTimestampNanos() by 1_000_000, so 5_000_000_000 becomes 5000.
         */
        private void handleSingleItem(no.nordicsemi.android.support.v18.scanner.ScanResult result, PhysicalDevice physicalDevice) {
            addDevice(physicalDevice, result.getDevice(),
                    resolveSignalLevel(result),
                    result.getTimestampNanos() / 1_000_000L,
                    result.getScanRecord());
        }

        @Override
        public void onBatchScanResults(List<no.nordicsemi.android.support.v18.scanner.ScanResult> results) {
            for (no.nordicsemi.android.support.v18.scanner.ScanResult result : results) {
                Logger.tag("ble_discovery")
                        .verbose("Discovery batched result: %s", result);
                // Only results whose getDataStatus() is 0 are matched. The rest are only logged.
                if (result.getDataStatus() == 0) {
                    matchDevice(result)
                            .ifPresent(physicalDevice -> handleBatchItem(result, physicalDevice));
                }
            }
        }

        /**
         * Same millisecond conversion and addDevice call as handleSingleItem, used for batched
         * results.
         */
        private void handleBatchItem(no.nordicsemi.android.support.v18.scanner.ScanResult result, PhysicalDevice physicalDevice) {
            addDevice(physicalDevice, result.getDevice(),
                    resolveSignalLevel(result),
                    result.getTimestampNanos() / 1_000_000L,
                    result.getScanRecord());
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.tag("ble_discovery")
                    .error("Discovery failure: %d", errorCode);
            // Error code 2 ends the scan fully, and it is reported as LocationPermissionsMissing.
            // Every other code ends the running scan, so that start() can begin it again, and the
            // listeners hear of the change.
            if (errorCode == 2) {
                // stop() runs before the error is sent, so listeners handling onScanFailed already
                // see isScanning() false and an empty result list.
                stop();
                notifyErrorToListeners(ScanFailure.LocationPermissionsMissing);
            } else {
                stopDiscovery();
            }
        }

        @Override
        public void onScanResult(int callbackType, no.nordicsemi.android.support.v18.scanner.ScanResult result) {
            Logger.tag("ble_discovery")
                    .verbose("Discovery single result: %s", result);
            // Same status check as the batch path; results with other statuses are only logged.
            if (result.getDataStatus() == 0) {
                matchDevice(result)
                        .ifPresent(physicalDevice -> handleSingleItem(result, physicalDevice));
            }
        }
    }
}
