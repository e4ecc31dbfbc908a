/*
 * Runs a hub scan only while at least one hub id is registered. registerScanCallback adds an id
 * and may start scanning, and unregisterScanCallback removes one and, once the set is empty, stops
 * the scan and drops both monitor listeners. A result must carry service data under
 * parcelServiceUuid whose UTF-8 text equals a registered id; BatteryDeviceScanner then maps it to
 * a PhysicalDevice, and every ScanResultListener gets that device with its HubRemoteId. The
 * adapter observer and the StateMachine listener restart scanning on state 1, and the StateMachine
 * listener stops it on any other state. A non-null activeScan means a scan is running.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import device.PhysicalDevice;
import bluetooth.gatt.GattUuids;
import app.hub.HubRemoteId;
import logging.Logger;
import app.observers.Observable;
import app.observers.StateMachine;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;

import java.util.Optional;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Scans for hubs with the Nordic scanner library and reports matching devices together with their hub id.
 */
public class HubScanner implements ScanCallbackRegistry {
    private final static String TAG = "ble_hub_finder";

    public HubScanner(Context context,
               BatteryDeviceScanner.PatternSelector patternSelector,
               Observable adapterMonitor,
               StateMachine stateMonitor) {
        this.context = context;
        this.adapterMonitor = adapterMonitor;
        this.bluetoothMonitor = stateMonitor;

        this.scanner = BluetoothLeScannerCompat.getScanner();
        this.resultMapper = new BatteryDeviceScanner(patternSelector);
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * A plain set without counts: registering the same id twice keeps one entry, and a single
     * unregister removes it.
     */
    private final Set<String> hubIds = new HashSet<>();
    private final Observable adapterMonitor;

    /**
     * Null when not observing; set and cleared only by the register and unregister helpers.
     */
    private Observable.Observer adapterListener;

    /**
     * Monitor whose state changes start and stop the hub scanner.
     */
    private final StateMachine bluetoothMonitor;

    private StateMachine.StateListener bluetoothStateListener;

    private final Context context;
    private final BatteryDeviceScanner resultMapper;
    private final BluetoothLeScannerCompat scanner;
    private final Collection<ScanResultListener> listeners;

    /**
     * Returns the service data under parcelServiceUuid, decoded as UTF-8. It returns empty when
     * getDataStatus() is non-zero, when there is no record or service data, or when the key is absent.
     */
    private Optional<String> extractHubId(ScanResult record) {
        if (record.getDataStatus() != 0) {
            return Optional.empty();
        }
        if (record.getScanRecord() == null) {
            return Optional.empty();
        }
        final ScanRecord data = record.getScanRecord();
        if (data.getServiceData() == null) {
            return Optional.empty();
        }
        final Map<ParcelUuid, byte[]> map = data.getServiceData();
        if (!map.containsKey(GattUuids.parcelServiceUuid)) {
            return Optional.empty();
        }
        final byte[] hubId = data.getServiceData(GattUuids.parcelServiceUuid);
        // The String constructor replaces malformed UTF-8 bytes instead of throwing, so any byte
        // array yields a string.
        return Optional.of(new String(hubId, StandardCharsets.UTF_8));
    }

    private void filterHubResult(ScanResult result) {
        Optional<String> hubId = extractHubId(result);
        // Only exact matches pass. With "A1" registered, service data that decodes to "A1" reaches
        // handleHubResult and "A2" is dropped; an empty Optional skips every step.
        hubId.filter(hubIds::contains)
                .map(HubRemoteId::of)
                .ifPresent(hubRemoteId -> handleHubResult(result, hubRemoteId));
    }

    /**
     * Leaves the monitor listeners registered, so a later state 1 can restart the scan. With no
     * scan running it does nothing.
     */
    private void stopHubScanner() {
        if (activeScan == null) {
            return;
        }
        scanner.stopScan(activeScan);
        activeScan = null;
        Logger.tag(TAG)
                .info("Hub scanner is stopped");
    }

    private void notifyDeviceDiscovered(HubRemoteId hubRemoteId, PhysicalDevice device) {
        notifyListeners(device, hubRemoteId);
    }

    private void handleHubResult(ScanResult result,
                                 HubRemoteId hubRemoteId) {
        resultMapper.findMatchingDevice(result)
                .ifPresent(device -> notifyDeviceDiscovered(hubRemoteId, device));
    }

    private void onAdapterState(int state) {
        // Only the value 1 acts here. startIfNeeded still requires a registered id and no running
        // scan, and other adapter values are ignored.
        if (state == 1) {
            startIfNeeded();
        }
    }

    private void notifyListeners(PhysicalDevice deviceInfo, HubRemoteId hubRemoteId) {
        for (ScanResultListener listener : listeners) {
            listener.onScanResult(deviceInfo, hubRemoteId);
        }
    }

    /**
     * Starts the hub scanner when permissions and the adapter allow it.
     */
    private void startScanning() {
        // Listeners are registered before the checks, so if a check fails the monitors stay
        // attached and a later state 1 can retry.
        registerStateListener();
        registerAdapterListener();
        if (activeScan == null) {
            // Check BLE permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!BluetoothUtils.hasScanPermissions(context)) {
                    Logger.tag(TAG)
                            .warn("Bluetooth permissions are not granted");
                    return;
                }
                // Check BLE adapter.
                if (!BluetoothUtils.isBluetoothEnabled()) {
                    Logger.tag(TAG)
                            .warn("Bluetooth is not supported or disabled");
                    return;
                }
            } else {
                // Check BLE adapter.
                if (!BluetoothUtils.isBluetoothEnabled()) {
                    Logger.tag(TAG)
                            .warn("Bluetooth is not supported or disabled");
                    return;
                }
                // Check location permissions.
                if (!BluetoothUtils.hasLocationPermissions(context)) {
                    Logger.tag(TAG)
                            .warn("Location permissions are not granted");
                    return;
                }
                // Check location services.
                if (!BluetoothUtils.isLocationEnabled(context)) {
                    Logger.tag(TAG)
                            .warn("Location services are disabled");
                    return;
                }
            }
        }
        // Filters and settings come from the BatteryDeviceScanner rather than being built here.
        final List filters = resultMapper.getMultiplexerTargets();
        final ScanSettings settings = resultMapper.createScanSettings();
        final HubScanCallback hubScanCallback = new HubScanCallback();
        // Set before startScan, so isScanning() is true while the scan is being started.
        activeScan = hubScanCallback;
        scanner.startScan(filters, settings, hubScanCallback);
        Logger.tag(TAG)
                .info("Hub scanner is started");
    }

    private void startIfNeeded() {
        if (isScanning()) {
            return;
        }
        // With no registered ids there is nothing to match, so state changes alone never start a
        // scan.
        if (hubIds.isEmpty()) {
            return;
        }
        startScanning();
    }

    /**
     * Does nothing while any id remains, so removing one of several ids keeps the scan and the
     * listeners.
     */
    private void stopIfUnused() {
        if (hubIds.isEmpty()) {
            unregisterAdapterListener();
            unregisterStateListener();
            stopHubScanner();
        }
    }

    private void registerAdapterListener() {
        if (adapterListener == null) {
            adapterListener = state -> onAdapterState(state);
            adapterMonitor.addObserver(adapterListener);
        }
    }

    private void registerStateListener() {
        if (bluetoothStateListener == null) {
            // Value 1 starts scanning if ids remain. Any other value stops the scan but keeps this
            // listener, whereas the adapter observer never stops it.
            bluetoothStateListener = new StateMachine.StateListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state == 1) {
                        startIfNeeded();
                    } else {
                        stopHubScanner();
                    }
                }
            };
            bluetoothMonitor.addStateListener(bluetoothStateListener);
        }
    }

    private void unregisterAdapterListener() {
        if (adapterListener != null) {
            adapterMonitor.removeObserver(adapterListener);
            adapterListener = null;
        }
    }

    private void unregisterStateListener() {
        if (bluetoothStateListener != null) {
            bluetoothMonitor.removeStateListener(bluetoothStateListener);
            bluetoothStateListener = null;
        }
    }

    @Override
    public void registerScanCallback(HubRemoteId hubRemoteId) {
        // add returns false for an id already present, so a duplicate does not trigger a start
        // attempt.
        if (hubIds.add(hubRemoteId.getId())) {
            startIfNeeded();
        }
    }

    @Override
    public void unregisterScanCallback(HubRemoteId hubRemoteId) {
        // remove returns false for an id that was never registered, which then changes nothing.
        if (hubIds.remove(hubRemoteId.getId())) {
            // Stop the hub scanner once no hub ids are left.
            stopIfUnused();
        }
    }

    @Override
    public void registerListener(ScanResultListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(ScanResultListener listener) {
        listeners.remove(listener);
    }

    public boolean isScanning() {
        return activeScan != null;
    }

    /**
     * Batched and single results take the same filterHubResult path.
     */
    private final class HubScanCallback extends ScanCallback {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                filterHubResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Only error code 2 clears activeScan, which lets startIfNeeded begin a new scan on
            // the next trigger.
            if (errorCode == 2) {
                stopHubScanner();
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            filterHubResult(result);
        }
    }
    /**
     * The callback of the running scan, or null; the same instance must be passed to stopScan.
     */
    private HubScanCallback activeScan;
}
