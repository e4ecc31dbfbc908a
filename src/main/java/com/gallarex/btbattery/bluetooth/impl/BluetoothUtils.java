/*
 * Static Bluetooth helpers: runtime permission checks, whether a location provider is on, adapter
 * state text and control, and the display name of a scan result. Methods that use the default
 * BluetoothAdapter return false when the device has none. getDisplayName feeds every name check
 * and every name built in BatteryDeviceScanner.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import text.StringUtils;

abstract class BluetoothUtils {

    static boolean hasScanPermissions(Context context) {
        return hasPermissions(context,
                "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT");
    }

    /**
     * Every listed permission must be granted. The first missing one returns false, and an empty
     * list returns true.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            int status = ContextCompat.checkSelfPermission(context, permission);
            if (status != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    static boolean hasLocationPermissions(Context context) {
        return hasPermissions(context,
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
        );
    }

    /**
     * Either the GPS or the network provider is enough; a missing LocationManager counts as
     * disabled.
     */
    static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = ContextCompat.getSystemService(context, LocationManager.class);
        if (locationManager == null)
            return false;

        boolean gpsProvider = locationManager.isProviderEnabled("gps");
        boolean networkProvider = locationManager.isProviderEnabled("network");
        return (gpsProvider || networkProvider);
    }

    /**
     * From API 31 (Android S) only BLUETOOTH_CONNECT is checked; older versions need both
     * BLUETOOTH and BLUETOOTH_ADMIN.
     */
    static boolean isBluetoothPermissionMissing(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return !hasPermissions(context,
                    "android.permission.BLUETOOTH_CONNECT");

        return !hasPermissions(context,
                "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN");
    }

    /**
     * Unrecognised codes keep their number, so 42 gives "UNKNOWN (42)".
     */
    static String stateToString(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                return "OFF";
            case BluetoothAdapter.STATE_ON:
                return "ON";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "TURNING OFF";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "TURNING ON";
            default:
                return "UNKNOWN (" + state + ")";
        }
    }

    /**
     * When an adapter exists, this returns the adapter's own result for the request.
     */
    static boolean disableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return (adapter != null) && adapter.disable();
	}

	static boolean enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return (adapter != null) && adapter.enable();
    }

    // Prefers the advertised name, falling back to the device's cached name
    static String getDisplayName(ScanResult scanResult) {
        ScanRecord scanRecord = scanResult.getScanRecord();
        if ((scanRecord != null) && !StringUtils.isNullOrEmpty(scanRecord.getDeviceName()))
            return scanRecord.getDeviceName();

        return scanResult.getDevice().getName();
    }

    static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return (adapter != null) && adapter.isEnabled();
    }

    static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    static boolean isMultipleAdvertisementSupported() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return (adapter != null) && adapter.isMultipleAdvertisementSupported();
    }
}
