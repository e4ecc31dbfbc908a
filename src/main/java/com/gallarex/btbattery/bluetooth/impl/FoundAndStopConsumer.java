/*
 * Adapts the single-result scan path: each accepted PhysicalDevice goes to
 * ScanCallbackHandler.onDeviceFoundAndStop, which notifies listeners, drops the pending entry and
 * stops scanning once none remain.
 */
package com.gallarex.btbattery.bluetooth.impl;

import java.util.function.Consumer;

import device.PhysicalDevice;

public final class FoundAndStopConsumer implements Consumer {
    public final BleAddressScanner.ScanCallbackHandler handler;

    public FoundAndStopConsumer(BleAddressScanner.ScanCallbackHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object object) {
        BleAddressScanner.ScanCallbackHandler.dispatchFoundAndStop(this.handler, (PhysicalDevice)object);
    }
}
