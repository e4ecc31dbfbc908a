package com.gallarex.btbattery.bluetooth.impl;

import android.bluetooth.BluetoothDevice;

import logging.Logger2;
import no.nordicsemi.android.ble.BleManagerCallbacks;

/**
 * Every override here only writes a log line with the device address under tag ble_callbacks and
 * changes no state. Subclasses override the events they must act on.
 */
public abstract class BleCallbacks implements BleManagerCallbacks {

    @Override
    public void z(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").debug("[%s] Connecting to device", device.getAddress());
    }

    @Override
    public void v(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").info("[%s] Disconnected from device", device.getAddress());
    }

    @Override
    public void x(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").warn("[%s] Device is unsupported", device.getAddress());
    }

    @Override
    public void H(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").info("[%s] Connected to device", device.getAddress());
    }

    @Override
    public void M(BluetoothDevice device, boolean optional) {
        Logger2.tag("ble_callbacks").verbose("[%s] Services discovered for device", device.getAddress());
    }

    @Override
    public void o(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").verbose("[%s] Device is ready", device.getAddress());
    }

    @Override
    public void K(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").info("[%s] Bonding required for device", device.getAddress());
    }

    @Override
    public void E(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").warn("[%s] Bonding failed for device", device.getAddress());
    }

    @Override
    public void C(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").info("[%s] Bonding completed for device", device.getAddress());
    }

    /**
     * Logs the failure message and error code with the device address.
     */
    @Override
    public void O(BluetoothDevice device, String message, int errorCode) {
        Logger2.tag("ble_callbacks").warn("[%s] Failure (%s): [%d]/%s", device.getAddress(), device.getAddress(), errorCode, message);
    }

    @Override
    public void B(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").debug("[%s] Disconnecting from device", device.getAddress());
    }

    @Override
    public void L(BluetoothDevice device) {
        Logger2.tag("ble_callbacks").info("[%s] Link lost with device", device.getAddress());
    }
}
