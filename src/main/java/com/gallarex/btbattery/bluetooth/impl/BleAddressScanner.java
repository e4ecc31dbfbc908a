/*
 * Watches newly connected devices that have no address yet, keeps them by name, and runs a BLE
 * scan until each one is matched to a scan result. onDeviceConnected and onDeviceDisconnected add
 * and remove entries in devicesByName. A non-empty map starts scanning, and an empty one stops it
 * and drops both adapter-state subscriptions. A scan result is kept only when it matches a pending
 * entry by name and type, is merged with that entry's identifier, and is then passed to every
 * ServiceListener through onServicesChanged. Adapter-state callbacks restart scanning when the
 * reported state is 1, and the StateMachine listener stops it for any other state.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.content.Context;
import android.os.Build;

import java.util.Objects;
import java.util.Optional;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import device.BluetoothPhysicalDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import app.observers.Observable;
import app.observers.StateMachine;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import com.google.common.collect.Maps;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;
import timber.log.Timber;

/**
 * BLE address scanner, which scans for the specified devices to acquire the corresponding addresses
 */
public class BleAddressScanner implements DeviceConnectionCallbacks {
    private final Context context;
    private final Observable adapterStateSource;
    private final StateMachine bluetoothState;
    private final BluetoothLeScannerCompat scanner;
    private final Collection listeners;
    /**
     * Devices still waiting for an address, keyed by name; the first device with a given name is
     * kept, later ones with the same name are ignored, and an entry leaves the map once it is
     * found or disconnected.
     */
    private final Map devicesByName;
    private final BatteryDeviceScanner deviceConverter;
    /**
     * Kept so the very same observer and listener instances can be removed later; null means not
     * currently registered.
     */
    private Observable.Observer adapterStateConsumer;
    private StateMachine.StateListener adapterStateCallback;
    /**
     * Non-null only while a scan is running; isScanning reads it and stopScanning clears it.
     */
    private ScanCallbackHandler activeCallback;

    /**
     * Creates a new BLE address scanner
     *
     * @param patternSelector the scanner device selector
     * @param context           the context used for BLE state change notifications
     * @param adapterStateSource the source of adapter state updates
     * @param bluetoothState the bluetooth state controller
     */
    public BleAddressScanner(
            BatteryDeviceScanner.PatternSelector patternSelector,
            Context context,
            Observable adapterStateSource,
            StateMachine bluetoothState) {
        this.context = context;
        this.adapterStateSource = adapterStateSource;
        this.bluetoothState = bluetoothState;
        this.scanner = BluetoothLeScannerCompat.getScanner();
        this.devicesByName = Maps.newHashMap();
        // Copy-on-write, so notifyListeners iterates a snapshot and a listener added during a
        // notification does not disturb the running loop.
        this.listeners = new CopyOnWriteArrayList<>();
        this.deviceConverter = new BatteryDeviceScanner(patternSelector);
    }

    private void releaseStateCallback() {
        if (adapterStateCallback != null) {
            bluetoothState.removeStateListener(adapterStateCallback);
            adapterStateCallback = null;
        }
    }

    /**
     * These static bridges let ScanResultMapper and the inner ScanCallbackHandler reach the
     * private members of a given owner.
     */
    public static PhysicalDevice updateDevice(BleAddressScanner owner, PhysicalDevice device) {
        return owner.mergeDevice(device);
    }

    static Map getDevicesByName(BleAddressScanner owner) {
        return owner.devicesByName;
    }

    static void stopScanningFrom(BleAddressScanner owner) {
        owner.stopScanning();
    }

    static Optional findDevice(BleAddressScanner owner, ScanResult result) {
        return owner.convertResult(result);
    }

    static void notifyDeviceFound(BleAddressScanner owner, PhysicalDevice device) {
        owner.notifyListeners(device);
    }

    static void startScanningFrom(BleAddressScanner owner) {
        owner.tryStartScanning();
    }

    static void stopIfNoDevicesFrom(BleAddressScanner owner) {
        owner.stopIfNoDevices();
    }

    private void stopScanning() {
        if (activeCallback == null) {
            return;
        }

        // Stopping needs the same callback instance that was passed to startScan, which is why it
        // is kept in a field until here.
        scanner.stopScan(activeCallback);
        activeCallback = null;
        Timber.tag("ble_scanner").i("BLE address scanner is stopped");
    }

    private boolean isNotMultiplexer(PhysicalDevice physicalDevice) {
        return physicalDevice.type() != PhysicalDeviceType.Multiplexer;
    }

    private boolean isKnownDevice(PhysicalDevice physicalDevice) {
        // A device counts as known only if a pending entry has the same name and an equal type; a
        // name match with a different type is rejected.
        final PhysicalDevice knownDevice = (PhysicalDevice) devicesByName.get(physicalDevice.getName());
        if (knownDevice == null) {
            return false;
        }
        if (!Objects.equals(knownDevice.type(), physicalDevice.type())) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the pending entry's identifier but takes name, type and address from the scanned
     * device. For example, a pending device with identifier 7 and a scan hit carrying an address
     * yield a new device with identifier 7 and that address. Callers reach this only after
     * isKnownDevice has found the entry.
     */
    private PhysicalDevice mergeDevice(PhysicalDevice connectedDevice) {
        final PhysicalDevice knownDevice = (PhysicalDevice) devicesByName.get(connectedDevice.getName());

        return BluetoothPhysicalDevice.builder()
                .identifier(knownDevice.identifier())
                .name(connectedDevice.getName())
                .type(connectedDevice.type())
                .deviceAddress(connectedDevice.deviceAddress())
                .build();
    }

    /**
     * Observer path: only state 1 triggers a start attempt, and other values are ignored here,
     * unlike the StateMachine listener, which also stops the scan.
     */
    private void onAdapterStateChanged(int state) {
        if (state == 1) {
            tryStartScanning();
        }
    }

    /**
     * Pipeline: the BatteryDeviceScanner matcher turns the result into a device, isKnownDevice
     * drops anything not pending, and ScanResultMapper replaces the survivor with the merged
     * device.
     */
    private Optional convertResult(ScanResult result) {
        return deviceConverter.findMatchingDevice(result)
                .filter(d -> isKnownDevice(d))
                .map(new ScanResultMapper(this));
    }

    private void notifyListeners(PhysicalDevice device) {
        for (ServiceListener listener : (Collection<ServiceListener>) listeners) {
            listener.onServicesChanged(device);
        }
    }

    private void startScanning() {
        // Both subscriptions are set up before the permission checks, so if a check fails and
        // returns early, a later adapter state of 1 still calls tryStartScanning again.
        registerStateSource();
        registerStateCallback();

        if (activeCallback == null) {
            // On Android 12 (S) and later only the scan permission and an enabled adapter are
            // required; older versions need an enabled adapter, then location permission and
            // enabled location services.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!BluetoothUtils.hasScanPermissions(context)) {
                    Timber.tag("ble_scanner").w("Bluetooth permissions are not granted");
                    return;
                }
                if (!BluetoothUtils.isBluetoothEnabled()) {
                    Timber.tag("ble_scanner").w("Bluetooth is not supported or disabled");
                    return;
                }
            } else if (!BluetoothUtils.isBluetoothEnabled()) {
                Timber.tag("ble_scanner").w("Bluetooth is not supported or disabled");
                return;
            } else {
                if (!BluetoothUtils.hasLocationPermissions(context)) {
                    Timber.tag("ble_scanner").w("Location permissions are not granted");
                    return;
                }
                if (!BluetoothUtils.isLocationEnabled(context)) {
                    Timber.tag("ble_scanner").w("Location services are disabled");
                    return;
                }
            }
        }

        final List filters = deviceConverter.createAllTargets();
        final ScanSettings settings = deviceConverter.createScanSettings();
        // The callback is stored before startScan, so isScanning already reports true and
        // tryStartScanning will not start a second scan.
        activeCallback = new ScanCallbackHandler();
        scanner.startScan(filters, settings, activeCallback);
        Timber.tag("ble_scanner").i("BLE address scanner is started");
    }

    private void tryStartScanning() {
        // No-op while a scan is running or nothing is pending, so repeated connect events or state
        // callbacks cannot start a second scan.
        if (isScanning() || devicesByName.isEmpty()) {
            return;
        }

        startScanning();
    }

    /**
     * Tears everything down only when the map is empty: first the scan, then both state
     * subscriptions, so no adapter event can restart scanning.
     */
    private void stopIfNoDevices() {
        if (devicesByName.isEmpty()) {
            stopScanning();
            unregisterStateSource();
            releaseStateCallback();
        }
    }

    private void registerStateSource() {
        if (adapterStateConsumer == null) {
            adapterStateConsumer = state -> onAdapterStateChanged(state);
            adapterStateSource.addObserver(adapterStateConsumer);
        }
    }

    private void registerStateCallback() {
        if (adapterStateCallback == null) {
            adapterStateCallback = new StateMachine.StateListener() {
                @Override
                public void onStateChanged(int state) {
                    // State 1 goes through tryStartScanning, so scanning starts only if devices
                    // are pending; any other state stops the scan but keeps the subscriptions for
                    // a later restart.
                    if (state == 1) {
                        startScanningFrom(BleAddressScanner.this);
                    } else {
                        stopScanningFrom(BleAddressScanner.this);
                    }
                }
            };
            bluetoothState.addStateListener(adapterStateCallback);
        }
    }

    private void unregisterStateSource() {
        if (adapterStateConsumer != null) {
            adapterStateSource.removeObserver(adapterStateConsumer);
            adapterStateConsumer = null;
        }
    }

    @Override
    public void onDeviceConnected(PhysicalDevice physicalDevice) {
        // Multiplexer devices never enter the map, so they never trigger or extend a scan.
        if (!isNotMultiplexer(physicalDevice)) {
            return;
        }
        if (devicesByName.containsKey(physicalDevice.getName())) {
            return;
        }

        devicesByName.put(physicalDevice.getName(), physicalDevice);
        tryStartScanning();
    }

    @Override
    public void addServiceListener(DeviceConnectionCallbacks.ServiceListener serviceListener) {
        listeners.add(serviceListener);
    }

    @Override
    public void onDeviceDisconnected(PhysicalDevice physicalDevice) {
        // Removing the last pending device ends scanning and the state subscriptions through
        // stopIfNoDevices.
        if (!devicesByName.containsKey(physicalDevice.getName())) {
            return;
        }

        devicesByName.remove(physicalDevice.getName());
        stopIfNoDevices();
    }

    public boolean isScanning() {
        return activeCallback != null;
    }

    /**
     * Receives the scanner's callbacks; as an inner class it reaches its owner through
     * BleAddressScanner.this.
     */
    final class ScanCallbackHandler extends ScanCallback {
        private ScanCallbackHandler() {}

        public static void dispatchFound(ScanCallbackHandler handler, PhysicalDevice device) {
            handler.onDeviceFound(device);
        }

        public static void dispatchFoundAndStop(ScanCallbackHandler handler, PhysicalDevice device) {
            handler.onDeviceFoundAndStop(device);
        }

        private void onDeviceFound(PhysicalDevice physicalDevice) {
            Timber.tag("ble_scanner").v("Device address '%s' is found for device %d", physicalDevice.deviceAddress(), physicalDevice.identifier().getValue());
            notifyDeviceFound(BleAddressScanner.this, physicalDevice);
            // The entry is removed after notifying, so a second result for the same name no longer
            // passes isKnownDevice.
            BleAddressScanner.getDevicesByName(BleAddressScanner.this).remove(physicalDevice.getName());
        }

        /**
         * Single-result path: same as onDeviceFound, but it also stops the scan once the last
         * pending entry is gone.
         */
        private void onDeviceFoundAndStop(PhysicalDevice physicalDevice) {
            Timber.tag("ble_scanner").v("Device address '%s' is found for device %d", physicalDevice.deviceAddress(), physicalDevice.identifier().getValue());
            notifyDeviceFound(BleAddressScanner.this, physicalDevice);
            BleAddressScanner.getDevicesByName(BleAddressScanner.this).remove(physicalDevice.getName());
            stopIfNoDevices();
        }

        @Override
        public void onBatchScanResults(List batchResults) {
            // Only results with data status 0 are considered; the stop check runs once after the
            // whole batch, so several devices can be found in one batch.
            for (final ScanResult result : (List<ScanResult>) batchResults) {
                if (result.getDataStatus() == 0) {
                    findDevice(BleAddressScanner.this, result).ifPresent(new FoundDeviceConsumer(this));
                }
            }
            stopIfNoDevices();
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Only error code 2 clears the active callback; for any other code activeCallback
            // stays set and isScanning keeps returning true.
            if (errorCode == 2) {
                stopScanningFrom(BleAddressScanner.this);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getDataStatus() == 0) {
                findDevice(BleAddressScanner.this, result).ifPresent(new FoundAndStopConsumer(this));
            }
        }
    }
}
