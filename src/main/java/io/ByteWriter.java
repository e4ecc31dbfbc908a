package io;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of a command frame.
 */
public final class ByteWriter {

    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    ByteWriter() {
    }

    /**
     * Writes the low eight bits of the value.
     */
    public void write(int value) {
        stream.write(value);
    }

    public void write(byte[] bytes) {
        stream.write(bytes, 0, bytes.length);
    }

    public byte[] toBytes() {
        return stream.toByteArray();
    }
}
