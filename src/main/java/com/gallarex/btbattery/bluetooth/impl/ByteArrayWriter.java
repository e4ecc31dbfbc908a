/*
 * Collects written primitives into an in-memory byte array, with the byte order fixed when the
 * writer is created. Each write goes through a DataOutput that wraps a ByteArrayOutputStream, and
 * toByteArray reads that stream. Writes into a ByteArrayOutputStream don't raise IOException, so
 * every catch block turns one into an AssertionError instead of making callers handle a checked
 * exception.
 */
package com.gallarex.btbattery.bluetooth.impl;

import io.ByteDataOutput;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;

public final class ByteArrayWriter implements ByteDataOutput {
    private final DataOutput output;
    private final ByteArrayOutputStream byteStream;

    /**
     * BIG_ENDIAN uses DataOutputStream; any other value, null included, gets Guava's little-endian
     * stream. For example, writeInt(1) gives 00 00 00 01 in the first case and 01 00 00 00 in the
     * second.
     */
    public static ByteDataOutput create(ByteOrder order) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutput output;
        if (order == ByteOrder.BIG_ENDIAN) {
            output = new DataOutputStream(stream);
        } else {
            output = new LittleEndianDataOutputStream(stream);
        }
        return new ByteArrayWriter(output, stream);
    }

    /**
     * Private, so output always wraps byteStream and toByteArray stays in step with the writes.
     */
    private ByteArrayWriter(DataOutput output, ByteArrayOutputStream byteStream) {
        this.output = output;
        this.byteStream = byteStream;
    }

    @Override
    public byte[] toByteArray() {
        // Returns a copy of everything written so far. The writer stays usable, and later writes
        // don't change an array already returned.
        return byteStream.toByteArray();
    }

    /**
     * Only the low 8 bits of value are kept, so 0x1FF writes 0xFF.
     */
    @Override
    public void write(int value) {
        try {
            output.write(value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void write(byte[] buffer) {
        try {
            output.write(buffer);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) {
        try {
            output.write(buffer, offset, count);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeBoolean(boolean v) {
        try {
            output.writeBoolean(v);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeByte(int value) {
        try {
            output.writeByte(value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keeps only the low byte of each char, unlike writeChars, which writes two bytes per char in
     * the chosen order.
     */
    @Override
    public void writeBytes(String value) {
        try {
            output.writeBytes(value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeChar(int value) {
        try {
            output.writeChar(value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeChars(String value) {
        try {
            output.writeChars(value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeDouble(double value) {
        try {
            output.writeDouble(value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeFloat(float value) {
        try {
            output.writeFloat(value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeInt(int value) {
        try {
            output.writeInt(value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeLong(long value) {
        try {
            output.writeLong(value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeShort(int value) {
        try {
            output.writeShort(value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a two-byte length followed by modified UTF-8, as DataOutput defines.
     */
    @Override
    public void writeUTF(String str) {
        try {
            output.writeUTF(str);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
