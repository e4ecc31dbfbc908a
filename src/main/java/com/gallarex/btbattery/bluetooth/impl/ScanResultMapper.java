/*
 * Optional.map step in BleAddressScanner.convertResult: it casts the matched device and returns
 * the owner's merged copy carrying the pending entry's identifier.
 */
package com.gallarex.btbattery.bluetooth.impl;

import java.util.function.Function;

import device.PhysicalDevice;

public final class ScanResultMapper implements Function {
    public final BleAddressScanner owner;

    public ScanResultMapper(BleAddressScanner owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object object) {
        return BleAddressScanner.updateDevice(this.owner, (PhysicalDevice)object);
    }
}
