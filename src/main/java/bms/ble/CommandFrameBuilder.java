/*
 * Builds outgoing command frames as byte arrays. Each public builder picks a command code, an
 * action byte and a payload, and buildFrame wraps them with a start byte, the payload length, a
 * checksum and an end byte. The limit setters encode a Temperature or an int as a two-byte
 * big-endian payload, and encodeHexString turns hex text into raw bytes.
 */
package bms.ble;

import app.reflect.Temperature;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.Locale;
import com.google.common.io.BaseEncoding;

final class CommandFrameBuilder implements ProtocolConstants {
    private byte[] buildFrame(byte command, int action, byte[] payload) {
        Preconditions.checkArgument(payload.length <= 255);
        // Holds start, action, command, length, payload, two checksum bytes and end byte, so an
        // empty payload gives 7 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(1 + (1 + 1 + 1) + payload.length + (Short.SIZE >> 3) + 1).order(BYTE_ORDER);
        // (byte) -35 is 0xDD, and 119 below is 0x77: the start and end bytes that ResponseParser
        // checks.
        buffer.put((byte) (-35));
        buffer.put((byte) action);
        buffer.put(command);
        buffer.put((byte) payload.length);
        buffer.put(payload);
        // For buildResetCommand, command 4 and an empty payload give checksum 0xFFFC, so the frame
        // is DD A5 04 00 FF FC 77.
        buffer.putShort(ProtocolUtils.crc16Frame(command, payload));
        buffer.put((byte) 119);
        return buffer.array();
    }

    private byte[] buildShortFrame(byte command, Temperature voltage) {
        ByteBuffer buffer = ByteBuffer.allocate(2).order(BYTE_ORDER);
        buffer.putShort(encodeValue(voltage));
        return buildFrame(command, 0x5A, buffer.array());
    }

    private short encodeValue(Temperature voltage) {
        // Multiplies by 10 and truncates toward zero: getKelvin 3.75 gives 37.5, which is stored
        // as 37.
        return (short) (((float) 10) * voltage.getKelvin());
    }

    public byte[] buildStatusQuery() {
        return buildFrame((byte) 1, 0x5A, ProtocolUtils.toBytes(0, 0));
    }

    public byte[] buildInfoQuery() {
        return buildFrame((byte) 1, 0x5A, ProtocolUtils.toBytes(40, 40));
    }

    public byte[] encodeHexString(String text) {
        // Drops whitespace and dashes and upper-cases, so "0a-1b 2c" decodes to three bytes. An
        // odd length or a non-hex character makes Guava throw IllegalArgumentException.
        return BaseEncoding.base16().decode(text.replaceAll("\\s+", "").replaceAll("-", "").toUpperCase(Locale.ROOT));
    }

    public byte[] buildResetCommand() {
        return buildFrame((byte) 4, (byte) -91, EMPTY_BYTES);
    }

    public byte[] buildChargeOn() {
        return buildFrame((byte) 26, (byte) -91, EMPTY_BYTES);
    }

    public byte[] buildChargeOff() {
        return buildFrame((byte) 27, (byte) -91, EMPTY_BYTES);
    }

    public byte[] buildDischargeOn() {
        return buildFrame((byte) 30, (byte) -91, EMPTY_BYTES);
    }

    public byte[] buildDischargeOff() {
        return buildFrame((byte) 31, (byte) -91, EMPTY_BYTES);
    }

    public byte[] buildBalanceOff() {
        return buildFrame((byte) 5, (byte) -91, EMPTY_BYTES);
    }

    public byte[] buildSleep() {
        return buildFrame((byte) 3, (byte) -91, EMPTY_BYTES);
    }

    public byte[] buildShutdown() {
        return buildFrame((byte) 38, (byte) -91, EMPTY_BYTES);
    }

    public byte[] buildCalibrate() {
        return buildFrame((byte) 0, 0x5A, ProtocolUtils.toBytes(86, 120));
    }

    public byte[] buildChargeLimit(Temperature voltage) {
        return buildShortFrame((byte) 26, voltage);
    }

    public byte[] buildDischargeLimit(Temperature voltage) {
        return buildShortFrame((byte) 27, voltage);
    }

    public byte[] buildBalanceLimit(Temperature voltage) {
        return buildShortFrame((byte) 30, voltage);
    }

    public byte[] buildCapacityLimit(Temperature voltage) {
        return buildShortFrame((byte) 31, voltage);
    }

    public byte[] buildVoltageLimit(int voltage) {
        // The bound is 32767, the largest positive short, so the cast below never wraps to a
        // negative value.
        Preconditions.checkArgument(voltage >= 0 && voltage <= ((1<<8)*(1<<8)/2-1), "Invalid voltage: %s", voltage);
        ByteBuffer buffer = ByteBuffer.allocate(Short.SIZE >> 3).order(BYTE_ORDER);
        buffer.putShort((short) voltage);
        return buildFrame((byte) 38, 0x5A, buffer.array());
    }

    public CommandFrameBuilder() {}
}
