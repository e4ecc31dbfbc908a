/*
 * Adapts a byte array to IntUnaryOperator: applyAsInt(i) returns MacAddresses.getUnsignedByte for
 * the held array at index i.
 */
package com.gallarex.btbattery.bluetooth.impl;

import java.util.function.IntUnaryOperator;

public final class ByteArrayLookupOperator implements IntUnaryOperator {
    public final byte[] data;

    public ByteArrayLookupOperator(byte[] data) {
        this.data = data;
    }

    @Override
    public final int applyAsInt(int address) {
        return MacAddresses.getUnsignedByte(this.data, address);
    }
}
