/*
 * Test stand-in for a BLE device: a Peldevik charge controller, or a BlackPeldevik (other service
 * and characteristic UUIDs, manufacturer data ending E4 55). The app writes register frames on the
 * write characteristic and reads the answers as notifications: each frame is the controller's
 * address (the app's sequence byte), a function, its data and a CRC-16 (polynomial 0xA001
 * reflected, start 0xFFFF, low byte first). Functions: 3 and 4 read registers (answer: byte count
 * and the registers), 16 writes registers (answer: echo of address and count), 5 switches the load
 * output (coil 2, FF00 on; answer: echo), 43/14 reads the identity (label, code, revision), and the
 * ping F8 45 answers one status byte. The registers live in one map, the identity and the load in
 * fields; a frame with a wrong CRC gets no answer.
 */
package com.gallarex.btbattery.stubs.ble;

import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PeldevikStandIn extends GattStandIn {

    public static final UUID SERVICE = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID BLACK_SERVICE = UUID.fromString("55535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID BLACK_WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID BLACK_NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

    /** Register address to value (16 bits), holding and input registers alike. */
    public final Map<Integer, Integer> registers = new HashMap<>();
    public boolean load = true;
    public String model = "triron1206";
    public String code = "T-1206";
    public String revision = "V02.10";
    public int status = 1;
    private final boolean black;

    public PeldevikStandIn(String address, String name, boolean black) {
        super(address, name);
        this.black = black;
        BluetoothGattService service = service(black ? BLACK_SERVICE : SERVICE);
        characteristic(service, black ? BLACK_WRITE : WRITE, GattStandIn.WRITE | WRITE_NO_RESPONSE);
        characteristic(service, black ? BLACK_NOTIFY : NOTIFY, GattStandIn.NOTIFY);
        // A 12 V lead battery: type, capacity (Ah), compensation, then the voltages in 10 mV,
        // as the app's encoder lays out 0x9000..0x900E.
        int[] settings = {1, 100, 300, 1600, 1550, 1500, 1460, 1440, 1380, 1320, 1260, 1220, 1200, 1110, 1060};
        for (int i = 0; i < settings.length; i++) {
            registers.put(0x9000 + i, settings[i]);
        }
        registers.put(0x9010, 500);
        registers.put(0x9011, 500);
        registers.put(0x906B, 120);
        registers.put(0x906C, 120);
        // Running values: array and battery voltage, current, temperatures.
        int[] running = {1830, 1312, 1312, 0, 2150, 2210};
        for (int i = 0; i < running.length; i++) {
            registers.put(0x310C + i, running[i]);
        }
    }

    @Override
    protected int manufacturerId() {
        return black ? 0xFFFF : -1;
    }

    @Override
    protected byte[] manufacturerData() {
        return new byte[] {0x01, 0x02, 0x03, 0x04, (byte) 0xE4, 0x55};
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] frame) {
        if (!(black ? BLACK_WRITE : WRITE).equals(characteristic) || frame.length < 4
                || crc(frame, frame.length - 2) != ((frame[frame.length - 2] & 0xFF) | (frame[frame.length - 1] & 0xFF) << 8)) {
            return;
        }
        int unit = frame[0] & 0xFF;
        int function = frame[1] & 0xFF;
        if (unit == 0xF8 && function == 0x45) {
            answer(unit, function, status);
            return;
        }
        int first = word(frame, 2);
        switch (function) {
            case 3:
            case 4: {
                int count = word(frame, 4);
                int[] data = new int[1 + 2 * count];
                data[0] = 2 * count;
                for (int i = 0; i < count; i++) {
                    int value = registers.getOrDefault(first + i, 0);
                    data[1 + 2 * i] = value >> 8;
                    data[2 + 2 * i] = value;
                }
                answer(unit, function, data);
                return;
            }
            case 16: {
                int count = word(frame, 4);
                for (int i = 0; i < count; i++) {
                    registers.put(first + i, word(frame, 7 + 2 * i));
                }
                answer(unit, function, frame[2], frame[3], frame[4], frame[5]);
                return;
            }
            case 5:
                if (first == 2) {
                    load = word(frame, 4) == 0xFF00;
                }
                answer(unit, function, frame[2], frame[3], frame[4], frame[5]);
                return;
            case 43: {
                ByteArrayOutputStream identity = new ByteArrayOutputStream();
                identity.write(new byte[] {14, 1, 1, 0, 0, 3}, 0, 6);
                String[] objects = {model, code, revision};
                for (int i = 0; i < objects.length; i++) {
                    byte[] text = objects[i].getBytes(StandardCharsets.US_ASCII);
                    identity.write(i);
                    identity.write(text.length);
                    identity.write(text, 0, text.length);
                }
                int[] data = new int[identity.size()];
                byte[] bytes = identity.toByteArray();
                for (int i = 0; i < data.length; i++) {
                    data[i] = bytes[i];
                }
                answer(unit, function, data);
                return;
            }
            default:
                // An unknown function: the Modbus exception answer.
                answer(unit, function | 0x80, 1);
        }
    }

    private void answer(int unit, int function, int... data) {
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) unit;
        frame[1] = (byte) function;
        for (int i = 0; i < data.length; i++) {
            frame[2 + i] = (byte) data[i];
        }
        int crc = crc(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        notify(black ? BLACK_NOTIFY : NOTIFY, frame);
    }

    private static int word(byte[] frame, int at) {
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
