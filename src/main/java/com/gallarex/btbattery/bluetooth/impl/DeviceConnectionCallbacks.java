/*
 * Interface whose connect and disconnect methods take a PhysicalDevice, plus registration of a
 * nested ServiceListener whose single method also receives a PhysicalDevice.
 */
package com.gallarex.btbattery.bluetooth.impl;

import device.PhysicalDevice;

public interface DeviceConnectionCallbacks {
    void addServiceListener(ServiceListener serviceListener);

    void onDeviceConnected(PhysicalDevice physicalDevice);

    void onDeviceDisconnected(PhysicalDevice physicalDevice);

    public interface ServiceListener {
        void onServicesChanged(PhysicalDevice physicalDevice);
    }
}
