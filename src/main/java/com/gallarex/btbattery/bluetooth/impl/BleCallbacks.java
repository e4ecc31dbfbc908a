/*
 * Implements BleManagerCallbacks so that each overridden event writes one log line under the tag
 * "ble_callbacks", prefixed with the device address. Severity follows the event: connecting and
 * disconnecting log at debug, and connect, disconnect, bonding and link loss at info. Failures and
 * unsupported devices log at warn, and discovery and readiness at verbose. The class is abstract,
 * so a subclass supplies the instance and may override any hook.
 */
package com.gallarex.btbattery.bluetooth.impl;

import android.bluetooth.BluetoothDevice;

import logging.Logger2;
import no.nordicsemi.android.ble.BleManagerCallbacks;

public abstract class BleCallbacks implements BleManagerCallbacks {

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").debug("[%s] Connecting to device", device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").info("[%s] Disconnected from device", device.getAddress());
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").warn("[%s] Device is unsupported", device.getAddress());
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").info("[%s] Connected to device", device.getAddress());
    }

    /**
     * The optional flag is ignored, so discovery is logged the same way either way.
     */
    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optional) {
        Logger2.tag("ble_callbacks").verbose("[%s] Services discovered for device", device.getAddress());
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").verbose("[%s] Device is ready", device.getAddress());
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").info("[%s] Bonding required for device", device.getAddress());
    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").warn("[%s] Bonding failed for device", device.getAddress());
    }

    @Override
    public void onBonded(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").info("[%s] Bonding completed for device", device.getAddress());
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        // Logs the library's numeric error code and message at warn, and nothing else reacts to
        // the failure here.
        Logger2.tag("ble_callbacks").warn("[%s] Failure (%s): [%d]/%s", device.getAddress(), device.getAddress(), errorCode, message);
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").debug("[%s] Disconnecting from device", device.getAddress());
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").info("[%s] Link lost with device", device.getAddress());
    }
}
