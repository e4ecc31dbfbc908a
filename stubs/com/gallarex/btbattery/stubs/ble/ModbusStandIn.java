/*
 * Test stand-in for a BLE device: the register frames that the Peldevik and PeldevikBoost
 * controllers share. Each frame is the controller's address, a function, its data and a CRC-16
 * (polynomial 0xA001 reflected, start 0xFFFF, low byte first). Functions 3 and 4 read registers
 * (answer: byte count and the registers, high byte first), 6 writes one register and 16 several
 * (answer: echo of address and value or count); other functions go to the device kind
 * (answerOther), and unknown ones get the exception answer. The registers live in one map; a
 * frame with a wrong CRC gets no answer. A frame longer than one write (20 bytes) arrives in
 * pieces, as the app's BLE library splits it, and is put together again.
 */
package com.gallarex.btbattery.stubs.ble;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class ModbusStandIn extends GattStandIn {

    /** Register address to value (16 bits), holding and input registers alike. */
    public final Map<Integer, Integer> registers = new HashMap<>();
    private final UUID requests;
    private final UUID answers;
    private final ByteArrayOutputStream pieces = new ByteArrayOutputStream();

    protected ModbusStandIn(String address, String name, UUID requests, UUID answers) {
        super(address, name);
        this.requests = requests;
        this.answers = answers;
    }

    /** A function the device kind adds; false when it has none such. */
    protected boolean answerOther(int unit, int function, byte[] frame) {
        return false;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] piece) {
        if (!requests.equals(characteristic)) {
            return;
        }
        pieces.write(piece, 0, piece.length);
        byte[] frame = pieces.toByteArray();
        boolean whole = frame.length >= 4
                && crc(frame, frame.length - 2) == ((frame[frame.length - 2] & 0xFF) | (frame[frame.length - 1] & 0xFF) << 8);
        if (!whole && piece.length == 20) {
            // A full write that does not end a frame: the rest comes in the next one.
            return;
        }
        pieces.reset();
        if (!whole) {
            return;
        }
        int unit = frame[0] & 0xFF;
        int function = frame[1] & 0xFF;
        int first = frame.length > 5 ? word(frame, 2) : 0;
        if ((function == 3 || function == 4) && frame.length == 8) {
            int count = word(frame, 4);
            int[] data = new int[1 + 2 * count];
            data[0] = 2 * count;
            for (int i = 0; i < count; i++) {
                int value = registers.getOrDefault(first + i, 0);
                data[1 + 2 * i] = value >> 8;
                data[2 + 2 * i] = value;
            }
            answer(unit, function, data);
        } else if (function == 6 && frame.length == 8) {
            registers.put(first, word(frame, 4));
            answer(unit, function, frame[2], frame[3], frame[4], frame[5]);
        } else if (function == 16 && frame.length > 9) {
            int count = word(frame, 4);
            for (int i = 0; i < count; i++) {
                registers.put(first + i, word(frame, 7 + 2 * i));
            }
            answer(unit, function, frame[2], frame[3], frame[4], frame[5]);
        } else if (!answerOther(unit, function, frame)) {
            answer(unit, function | 0x80, 1);
        }
    }

    protected final void answer(int unit, int function, int... data) {
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) unit;
        frame[1] = (byte) function;
        for (int i = 0; i < data.length; i++) {
            frame[2 + i] = (byte) data[i];
        }
        int crc = crc(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        notify(answers, frame);
    }

    protected static int word(byte[] frame, int at) {
        return (frame[at] & 0xFF) << 8 | (frame[at + 1] & 0xFF);
    }

    private static int crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
