/*
 * Adapts the batch scan path: each accepted PhysicalDevice goes to
 * ScanCallbackHandler.onDeviceFound, which notifies and drops the pending entry, leaving the stop
 * check until after the batch.
 */
package com.gallarex.btbattery.bluetooth.impl;

import java.util.function.Consumer;

import device.PhysicalDevice;

public final class FoundDeviceConsumer implements Consumer {
    public final BleAddressScanner.ScanCallbackHandler handler;

    public FoundDeviceConsumer(BleAddressScanner.ScanCallbackHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object object) {
        BleAddressScanner.ScanCallbackHandler.dispatchFound(this.handler, (PhysicalDevice)object);
    }
}
