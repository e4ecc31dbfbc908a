package com.gallarex.btbattery.bluetooth.impl;

import java.nio.ByteOrder;

/**
 * Creates in-memory writers in a given byte order.
 */
public final class WriterFactory {

    private WriterFactory() {
    }

    public static ByteArrayWriter create(ByteOrder order) {
        return (ByteArrayWriter) ByteArrayWriter.create(order);
    }
}
