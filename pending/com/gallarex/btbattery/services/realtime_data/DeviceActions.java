package com.gallarex.btbattery.services.realtime_data;

import device.PhysicalDevice;

import bluetooth.BluetoothStateRequest;

/**
 * Per-device hooks; only openSession returns something, a BluetoothStateRequest.
 */
public interface DeviceActions
{
    void onConnect(final PhysicalDevice p0);
    
    BluetoothStateRequest openSession(final PhysicalDevice p0);
    
    void onDisconnect(final PhysicalDevice p0);
    
    void onStateChanged(final PhysicalDevice p0);
}
