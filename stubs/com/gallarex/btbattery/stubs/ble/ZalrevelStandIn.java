/*
 * Test stand-in for a BLE device: a Zalrevel PIR motion sensor. Three services: d35b1000 with the
 * auth channel d35b1001 (the app writes its key, the sensor notifies "success" or "failure") and
 * the 20-byte settings block d35b1002 (read, and written back by the app); d35bfee0 with the motion
 * channel fee4 (a notification of 1 on each motion), the start switch fee2 and the stop switch
 * fee3 (read, then written 1 and 0); d35b5000 with the battery voltage 5003 (read or notified, a
 * little-endian short in millivolts). Only an authorised client gets motion and voltage
 * notifications. The signal is the RSSI of the plumbing.
 */
package com.gallarex.btbattery.stubs.ble;

import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ZalrevelStandIn extends GattStandIn {

    private static final String BASE = "-e01c-9fac-ba8d-7ce20bdba0c6";
    public static final UUID AUTH = UUID.fromString("d35b1001" + BASE);
    public static final UUID SETTINGS = UUID.fromString("d35b1002" + BASE);
    public static final UUID MOTION = UUID.fromString("d35bfee4" + BASE);
    public static final UUID START = UUID.fromString("d35bfee2" + BASE);
    public static final UUID STOP = UUID.fromString("d35bfee3" + BASE);
    public static final UUID VOLTAGE = UUID.fromString("d35b5003" + BASE);

    public String key = "imeeble";
    public boolean authorised;
    public int millivolts = 3010;
    /** The settings block as the sensor holds it: sensitivity, hold time, mode, and the rest. */
    public byte[] settings = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
            .putShort((short) 5).putShort((short) 30).put((byte) 0x84).put((byte) 1).array();
    public boolean started;
    public boolean stopped;

    public ZalrevelStandIn(String address, String name) {
        super(address, name);
        BluetoothGattService pir = service(UUID.fromString("d35b1000" + BASE));
        characteristic(pir, AUTH, WRITE | NOTIFY);
        characteristic(pir, SETTINGS, READ | WRITE | NOTIFY);
        BluetoothGattService primary = service(UUID.fromString("d35bfee0" + BASE));
        characteristic(primary, MOTION, READ | NOTIFY);
        characteristic(primary, START, READ | WRITE | NOTIFY);
        characteristic(primary, STOP, READ | WRITE | NOTIFY);
        BluetoothGattService battery = service(UUID.fromString("d35b5000" + BASE));
        characteristic(battery, VOLTAGE, READ | NOTIFY);
    }

    /** The sensor advertises the legacy PIR service, not the ones its GATT holds. */
    @Override
    protected UUID advertisedService() {
        return UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    }

    /** The sensor sees a motion. */
    public void motion() {
        if (authorised) {
            notify(MOTION, new byte[] {1});
        }
    }

    /** The sensor reports its battery voltage. */
    public void reportVoltage() {
        if (authorised) {
            notify(VOLTAGE, voltage());
        }
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (AUTH.equals(characteristic)) {
            authorised = new String(value, StandardCharsets.US_ASCII).equals(key);
            notify(AUTH, (authorised ? "success" : "failure").getBytes(StandardCharsets.US_ASCII));
        } else if (SETTINGS.equals(characteristic) && value.length == 20) {
            settings = value;
        } else if (START.equals(characteristic) && value.length == 1) {
            started = value[0] == 1;
        } else if (STOP.equals(characteristic) && value.length == 1) {
            stopped = value[0] == 0;
        }
    }

    @Override
    protected byte[] onRead(UUID characteristic) {
        if (SETTINGS.equals(characteristic)) {
            return settings.clone();
        }
        if (START.equals(characteristic)) {
            return new byte[] {(byte) (started ? 1 : 0)};
        }
        if (STOP.equals(characteristic)) {
            return new byte[] {(byte) (stopped ? 0 : 1)};
        }
        return VOLTAGE.equals(characteristic) ? voltage() : null;
    }

    private byte[] voltage() {
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) millivolts).array();
    }
}
