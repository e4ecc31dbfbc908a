/*
 * Builds Modbus RTU request frames for the Boost controller. Each getter passes a function code, a
 * start register and its arguments to frame, except getWriteCommand, which writes its longer
 * header itself. Both paths end in withChecksum, which appends the CRC over every byte already
 * written. The address from setAddress is the first byte of every frame, so it must be set before
 * any getter is called; until then it is the field's default of 0.
 */
package app.protocol;

import app.device.frame.FrameChecksum;

import java.io.ByteArrayOutputStream;

/**
 * Requests to the Boost controller (Modbus RTU): the device address, the function code, the
 * register and its arguments, then the CRC-16 low byte first. PacketFactory reads the replies.
 */
public final class BoostCommands {
    /**
     * Standard Modbus function codes: 3 reads holding registers, 6 writes one register and 16
     * writes several.
     */
    private static final int READ = 3;
    private static final int WRITE_ONE = 6;
    private static final int WRITE_MANY = 16;

    private static final int MODEL = 0x000A;
    private static final int MODEL_COUNT = 15;
    private static final int STATUS = 0x0100;
    private static final int STATUS_COUNT = 13;
    private static final int STATISTICS = 0x0115;
    private static final int FAILURES = 0x0121;
    /**
     * The settings block; its second register selects the battery type whose settings the block
     * then shows.
     */
    private static final int SETTINGS = 0x0202;
    private static final int BATTERY_TYPE = 0x0203;
    private static final int SETTINGS_COUNT = 16;

    private byte address;

    public void setAddress(byte address) {
        this.address = address;
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // ByteArrayOutputStream.write keeps only the low 8 bits of its argument, so this writes
        // the high byte and then the low byte: 0x0115 gives 0x01, 0x15.
        out.write(value >> 8);
        out.write(value);
    }

    private byte[] frame(int function, int register, int... shorts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For reads the single argument after the register is the register count, so every read
        // frame is 8 bytes: address, function, register, count and CRC.
        out.write(address);
        out.write(function);
        writeShort(out, register);
        for (int value : shorts) {
            writeShort(out, value);
        }
        return withChecksum(out);
    }

    private static byte[] withChecksum(ByteArrayOutputStream out) {
        byte[] body = out.toByteArray();
        FrameChecksum checksum = new FrameChecksum();
        checksum.update(body, 0, body.length);
        // The cast keeps the low bits of the checksum. The CRC is then appended low byte first,
        // unlike the big-endian fields, and write cuts each call to one byte.
        int crc = (int) checksum.getValue();
        out.write(crc);
        out.write(crc >> 8);
        return out.toByteArray();
    }

    public byte[] getModelCommand() {
        return frame(READ, MODEL, MODEL_COUNT);
    }

    public byte[] getControllerStatusCommand() {
        return frame(READ, STATUS, STATUS_COUNT);
    }

    public byte[] getStatisticsCommand() {
        // With address 1 this is 01 03 01 15 00 02 and then the two CRC bytes.
        return frame(READ, STATISTICS, 2);
    }

    public byte[] getFailureCommand() {
        return frame(READ, FAILURES, 1);
    }

    public byte[] getProfileCommand() {
        return frame(READ, SETTINGS, SETTINGS_COUNT);
    }

    public byte[] getIndexedCommand(int batteryType) {
        // The battery type is the settings block's second register, so a profile read sent after
        // this shows that type's settings.
        return frame(WRITE_ONE, BATTERY_TYPE, batteryType);
    }

    public byte[] getWriteCommand(Measurements settings) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(address);
        out.write(WRITE_MANY);
        writeShort(out, SETTINGS);
        writeShort(out, SETTINGS_COUNT);
        // Function 16 needs the data byte count after the register count: 16 registers of 2 bytes
        // give 32. toRegisters returns exactly 16 values, so the frame totals 41 bytes with the
        // CRC.
        out.write(SETTINGS_COUNT * 2);
        for (int value : settings.toRegisters()) {
            writeShort(out, value);
        }
        return withChecksum(out);
    }
}
