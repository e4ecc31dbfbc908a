/*
 * Test stand-in for a BLE device: a PeldevikBoost charge controller ("M-4820CUK", "M-2420P",
 * "Peldevik Slim"; manufacturer id 22618). Service ffe0 with one characteristic ffe1 that takes
 * the app's register frames (ModbusStandIn) and notifies the answers. Registers as the app's
 * app.protocol.BoostCommands reads them: the model name at 0x000C (16 ASCII characters), the
 * status block at 0x0100, statistics at 0x0115, failures at 0x0121, the settings block at 0x0202
 * with the battery type at 0x0203.
 */
package com.gallarex.btbattery.stubs.ble;

import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class BoostStandIn extends ModbusStandIn {

    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    public BoostStandIn(String address, String name) {
        super(address, name, CHARACTERISTIC, CHARACTERISTIC);
        BluetoothGattService service = service(SERVICE);
        characteristic(service, CHARACTERISTIC, READ | WRITE | WRITE_NO_RESPONSE | NOTIFY);
        setModel(name);
        // Status: battery 12.9 V (0.1 V), current 8.50 A (0.01 A), 25 °C (high byte), panel 18.6 V,
        // charge stage 2 (MPPT charging, low byte), no failure bits.
        int[] status = {129, 850, 0, 25 << 8, 0, 0, 0, 186, 0, 0, 0, 2, 0};
        for (int i = 0; i < status.length; i++) {
            registers.put(0x0100 + i, status[i]);
        }
        registers.put(0x0115, 0);
        registers.put(0x0116, 37);
        // Settings: system voltage (12 V), battery type, the charge voltages and intervals in the
        // app's register units, voltage type (255: automatic), alarm, light control, temperature, compensation,
        // boost duration.
        int[] settings = {12, 1, 150, 146, 144, 145, 122, 30, 30, 255, 115, 10, 50, 0, 3, 120};
        for (int i = 0; i < settings.length; i++) {
            registers.put(0x0202 + i, settings[i]);
        }
    }

    /** Puts the model name in the identity registers, padded with spaces to 16 characters. */
    public void setModel(String model) {
        byte[] text = String.format("%-16.16s", model).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 8; i++) {
            registers.put(0x000C + i, (text[2 * i] & 0xFF) << 8 | (text[2 * i + 1] & 0xFF));
        }
    }

    @Override
    protected int manufacturerId() {
        return 22618;
    }
}
