/*
 * Test stand-in for a BLE device: a Peldevik charge controller, or a BlackPeldevik (other service
 * and characteristic UUIDs, manufacturer data ending E4 55). The app writes register frames
 * (ModbusStandIn) on the write characteristic and reads the answers as notifications. Besides the
 * register reads and writes: function 5 switches the load output (coil 2, FF00 on; answer: echo),
 * 43/14 reads the identity (label, code, revision), and the ping F8 45 answers one status byte. The
 * registers start as a 12 V lead battery's settings and running values.
 */
package com.gallarex.btbattery.stubs.ble;

import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PeldevikStandIn extends ModbusStandIn {

    public static final UUID SERVICE = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID BLACK_SERVICE = UUID.fromString("55535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID BLACK_WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID BLACK_NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

    public boolean load = true;
    public String model = "triron1206";
    public String code = "T-1206";
    public String revision = "V02.10";
    public int status = 1;
    private final boolean black;

    public PeldevikStandIn(String address, String name, boolean black) {
        super(address, name, black ? BLACK_WRITE : WRITE, black ? BLACK_NOTIFY : NOTIFY);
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
        // Running values (input registers, 10 mV and 10 mA): array voltage and current, then
        // battery voltage and charging current; load voltage and current, then battery and
        // controller temperature (0.01 °C); charging status (bits 2-3: 2, boost charging).
        int[] array = {1830, 120, 0, 0, 1312, 160, 0, 0};
        for (int i = 0; i < array.length; i++) {
            registers.put(0x3100 + i, array[i]);
        }
        int[] load = {1312, 50, 0, 0, 2150, 2210};
        for (int i = 0; i < load.length; i++) {
            registers.put(0x310C + i, load[i]);
        }
        registers.put(0x3201, 2 << 2);
    }

    /** The discharging status (0x3202, bit 0: load on) follows the load output. */
    @Override
    protected void onWrite(UUID characteristic, byte[] piece) {
        registers.put(0x3202, load ? 1 : 0);
        super.onWrite(characteristic, piece);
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
    protected boolean answerOther(int unit, int function, byte[] frame) {
        if (unit == 0xF8 && function == 0x45) {
            answer(unit, function, status);
        } else if (function == 5 && frame.length == 8) {
            if (word(frame, 2) == 2) {
                load = word(frame, 4) == 0xFF00;
            }
            answer(unit, function, frame[2], frame[3], frame[4], frame[5]);
        } else if (function == 43) {
            ByteArrayOutputStream identity = new ByteArrayOutputStream();
            identity.write(new byte[] {14, 1, 1, 0, 0, 3}, 0, 6);
            String[] objects = {model, code, revision};
            for (int i = 0; i < objects.length; i++) {
                byte[] text = objects[i].getBytes(StandardCharsets.US_ASCII);
                identity.write(i);
                identity.write(text.length);
                identity.write(text, 0, text.length);
            }
            byte[] bytes = identity.toByteArray();
            int[] data = new int[bytes.length];
            for (int i = 0; i < data.length; i++) {
                data[i] = bytes[i];
            }
            answer(unit, function, data);
        } else {
            return false;
        }
        return true;
    }
}
