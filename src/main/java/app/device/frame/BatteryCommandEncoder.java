/*
 * Builds the byte frames sent to a battery controller: read requests, register-style writes, a
 * switch command, a ping and a clock set. Every frame is sized by allocateFrameWithFlags, has its
 * fields written big-endian, and ends in finishFrame, which appends a little-endian FrameChecksum
 * over all bytes written before it. Except in requestPing, each frame starts with the current
 * sequence byte, which starts at -8 and changes only through setSequence. Writes that carry data
 * put a length byte equal to the tail size before that data.
 */
package app.device.frame;

import app.reflect.Temperature;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.zip.Checksum;

public final class BatteryCommandEncoder {
    /**
     * Shared by every frame built afterwards; nothing here advances it, so callers change it only
     * through setSequence.
     */
    private byte sequence = -8;

    /**
     * Keeps only the low 8 bits of each int, letting callers write unsigned values: 144 is stored
     * as byte -112 and goes out as 0x90.
     */
    static byte[] toBytes(int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return bytes;
    }

    /**
     * Covers the backing array from its offset up to the current position, exactly the bytes
     * written so far, so it must run before the checksum itself is put.
     */
    private static short checksum(ByteBuffer buffer) {
        Checksum crc16 = new FrameChecksum();
        crc16.update(buffer.array(), buffer.arrayOffset(), buffer.position());
        return (short) crc16.getValue();
    }

    private static ByteBuffer allocateFrame(int body, int tail) {
        return allocateFrameWithFlags(true, body, tail);
    }

    // Optional sequence byte, body, 2-byte checksum and, if present, a length byte followed by the tail
    private static ByteBuffer allocateFrameWithFlags(boolean sequence, int body, int tail) {
        int sequenceSize = sequence ? 1 : 0;
        // No tail means no length byte, otherwise one length byte plus the tail; for setCapacity
        // that is 1 + 5 + 2 + (1 + 2) = 11 bytes, which its puts fill exactly.
        int tailSize = tail == 0 ? 0 : 1 + tail;
        return ByteBuffer.allocate(sequenceSize + body + 2 + tailSize).order(ByteOrder.BIG_ENDIAN);
    }

    private static byte[] finishFrame(ByteBuffer buffer) {
        // Switching order here makes only the trailing checksum little-endian; fields already
        // written stay big-endian.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(checksum(buffer));
        return buffer.array();
    }

    /**
     * Read requests carry no data, so the frame is sequence, payload and checksum only, e.g. 1 + 5
     * + 2 = 8 bytes.
     */
    private byte[] buildCommand(byte[] payload) {
        ByteBuffer buffer = allocateFrame(payload.length, 0);
        buffer.put(sequence);
        buffer.put(payload);
        return finishFrame(buffer);
    }

    /**
     * Both times are taken as millisecond offsets split into whole hours and minutes with no wrap
     * at 24 hours: 5,400,000 ms gives hour 1, minute 30.
     */
    public byte[] buildTimeWindow(long startMillis, long endMillis) {
        int startH = (int) (startMillis / 3600000L);
        int startM = (int) ((startMillis / 60000L) % 60);
        int endH = (int) (endMillis / 3600000L);
        int endM = (int) ((endMillis / 60000L) % 60);
        byte[] payload = toBytes(16, 144, 66, 0, 6);
        ByteBuffer buffer = allocateFrame(payload.length, 12);
        buffer.put(sequence);
        buffer.put(payload);
        // Twelve data bytes as six shorts: a zero, minutes, then hours for the start, and the same
        // three for the end.
        buffer.put((byte) 12);
        buffer.putShort((short) 0);
        buffer.putShort((short) startM);
        buffer.putShort((short) startH);
        buffer.putShort((short) 0);
        buffer.putShort((short) endM);
        buffer.putShort((short) endH);
        return finishFrame(buffer);
    }

    public void setSequence(byte value) {
        sequence = value;
    }

    public byte[] requestSummary() {
        return buildCommand(toBytes(4, 49, 12, 0, 6));
    }

    public byte[] requestDetails() {
        return buildCommand(toBytes(4, 50, 0, 0, 3));
    }

    public byte[] requestLimits() {
        return buildCommand(toBytes(3, 144, 107, 0, 2));
    }

    public byte[] requestThresholds() {
        return buildCommand(toBytes(3, 144, 16, 0, 2));
    }

    public byte[] requestParameters() {
        return buildCommand(toBytes(3, 144, 0, 0, 15));
    }

    public byte[] requestChargeMode() {
        return buildCommand(toBytes(3, 144, 103, 0, 1));
    }

    public byte[] requestDeviceInfo() {
        return buildCommand(toBytes(43, 14, 1, 0));
    }

    public byte[] requestState() {
        return buildCommand(toBytes(3, 144, 61, 0, 1));
    }

    public byte[] requestHistory() {
        return buildCommand(toBytes(4, 49, 0, 0, 8));
    }

    public byte[] requestLog() {
        return buildCommand(toBytes(4, 51, 0, 0, 20));
    }

    public byte[] requestTimeWindow() {
        return buildCommand(toBytes(3, 144, 66, 0, 12));
    }

    public byte[] setLoadSwitch(boolean enabled) {
        return setSwitchWithDelay((short) 2, enabled);
    }

    public byte[] setFlag(boolean value) {
        byte[] payload = toBytes(16, 144, 106, 0, 1);
        ByteBuffer buffer = allocateFrame(payload.length, 2);
        buffer.put(sequence);
        buffer.put(payload);
        buffer.put((byte) 2);
        buffer.putShort(value ? (short) 1 : (short) 0);
        return finishFrame(buffer);
    }

    /**
     * The second argument is written before the first.
     */
    public byte[] setLimits(int first, int second) {
        byte[] payload = toBytes(16, 144, 107, 0, 2);
        ByteBuffer buffer = allocateFrame(payload.length, 4);
        buffer.put(sequence);
        buffer.put(payload);
        buffer.put((byte) 4);
        buffer.putShort((short) second);
        buffer.putShort((short) first);
        return finishFrame(buffer);
    }

    public byte[] setMode(int mode) {
        byte[] payload = toBytes(16, 145, 7, 0, 1);
        ByteBuffer buffer = allocateFrame(payload.length, 2);
        buffer.put(sequence);
        buffer.put(payload);
        buffer.put((byte) 2);
        // Only zero selects 768; any other mode value sends 1024.
        buffer.putShort(mode == 0 ? (short) 768 : (short) 1024);
        return finishFrame(buffer);
    }

    public byte[] setTemperatureLimits(Temperature lower, Temperature upper) {
        byte[] payload = toBytes(16, 144, 16, 0, 2);
        ByteBuffer buffer = allocateFrame(payload.length, 4);
        buffer.put(sequence);
        buffer.put(payload);
        buffer.put((byte) 4);
        // Celsius times 100, truncated toward zero, lower limit before upper: 25.5 °C goes out as
        // 2550.
        buffer.putShort((short) (lower.toCelsius() * 100.0f));
        buffer.putShort((short) (upper.toCelsius() * 100.0f));
        return finishFrame(buffer);
    }

    public byte[] setCapacity(int capacity) {
        byte[] payload = toBytes(16, 144, 0, 0, 1);
        ByteBuffer buffer = allocateFrame(payload.length, 2);
        buffer.put(sequence);
        buffer.put(payload);
        buffer.put((byte) 2);
        buffer.putShort((short) capacity);
        return finishFrame(buffer);
    }

    /**
     * Fifteen shorts fill the 30-byte tail in wire order rather than field order. Capacity is
     * integer-divided by 1000, the compensation coefficient multiplied by 100, and each voltage
     * divided by 10 and truncated, so 14405 goes out as 1440.
     */
    public byte[] setAdvancedSettings(BatteryAdvancedSettings settings) {
        byte[] payload = toBytes(16, 144, 0, 0, 15);
        ByteBuffer buffer = allocateFrame(payload.length, 30);
        buffer.put(sequence);
        buffer.put(payload);
        buffer.put((byte) 30);
        buffer.putShort((short) settings.getBatteryType());
        buffer.putShort((short) (settings.getBatteryCapacity() / 1000));
        buffer.putShort((short) (settings.getTemperatureCompensationCoefficient() * 100));
        buffer.putShort((short) (settings.getOverDisconnectVoltage() / 10.0f));
        buffer.putShort((short) (settings.getChargingLimitVoltage() / 10.0f));
        buffer.putShort((short) (settings.getOverReconnectVoltage() / 10.0f));
        buffer.putShort((short) (settings.getEqualizeChargingVoltage() / 10.0f));
        buffer.putShort((short) (settings.getBoostChargingVoltage() / 10.0f));
        buffer.putShort((short) (settings.getFloatChargingVoltage() / 10.0f));
        buffer.putShort((short) (settings.getBoostReconnectChargingVoltage() / 10.0f));
        buffer.putShort((short) (settings.getLowReconnectVoltage() / 10.0f));
        buffer.putShort((short) (settings.getUnderWarningReconnectVoltage() / 10.0f));
        buffer.putShort((short) (settings.getUnderWarningVoltage() / 10.0f));
        buffer.putShort((short) (settings.getLowDisconnectVoltage() / 10.0f));
        buffer.putShort((short) (settings.getDischargingLimitVoltage() / 10.0f));
        return finishFrame(buffer);
    }

    public byte[] setChargeMode(int mode) {
        byte[] payload = toBytes(16, 144, 103, 0, 1);
        ByteBuffer buffer = allocateFrame(payload.length, 2);
        buffer.put(sequence);
        buffer.put(payload);
        buffer.put((byte) 2);
        buffer.putShort((short) mode);
        return finishFrame(buffer);
    }

    /**
     * The body is the one payload byte plus two shorts, with no length byte; the first short is
     * written as given and the second is 65280 when enabled, 0 otherwise. setLoadSwitch passes 2
     * as the first.
     */
    public byte[] setSwitchWithDelay(short delay, boolean enabled) {
        byte[] payload = toBytes(5);
        ByteBuffer buffer = allocateFrame(payload.length + 4, 0);
        buffer.put(sequence);
        buffer.put(payload);
        buffer.putShort(delay);
        buffer.putShort(enabled ? (short) 65280 : (short) 0);
        return finishFrame(buffer);
    }

    /**
     * The only frame without a leading sequence: the sequence instead follows a length byte of 1
     * as a one-byte tail, giving 4 + 2 + 2 = 8 bytes.
     */
    public byte[] requestPing() {
        byte[] payload = toBytes(248, 69, 0, 1);
        ByteBuffer buffer = allocateFrameWithFlags(false, payload.length, 1);
        buffer.put(payload);
        buffer.put((byte) 1);
        buffer.put(sequence);
        return finishFrame(buffer);
    }

    public byte[] setState(int state) {
        byte[] payload = toBytes(16, 144, 61, 0, 1);
        ByteBuffer buffer = allocateFrame(payload.length, 2);
        buffer.put(sequence);
        buffer.put(payload);
        buffer.put((byte) 2);
        buffer.putShort((short) state);
        return finishFrame(buffer);
    }

    public byte[] setClock(Calendar calendar) {
        byte[] payload = toBytes(16, 144, 19, 0, 3);
        ByteBuffer buffer = allocateFrame(payload.length, 6);
        buffer.put(sequence);
        buffer.put(payload);
        buffer.put((byte) 6);
        // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE and SECOND; the year is sent as its offset from 2000 in one byte.
        int year = calendar.get(1) - 2000;
        int month = calendar.get(2);
        // Written as minute, second, day, hour, year, then month, with Calendar's zero-based month
        // shifted to one-based.
        buffer.put((byte) calendar.get(12));
        buffer.put((byte) calendar.get(13));
        buffer.put((byte) calendar.get(5));
        buffer.put((byte) calendar.get(11));
        buffer.put((byte) year);
        buffer.put((byte) (month + 1));
        return finishFrame(buffer);
    }
}
