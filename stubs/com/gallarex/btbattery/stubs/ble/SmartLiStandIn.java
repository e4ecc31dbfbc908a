/*
 * Test stand-in for a BLE device: a SmartLi BMS ("smartLi-<digits>"). Service ff00: the app
 * writes frames on ff02 and reads the answers as notifications of ff01. A frame is 0xDD, action
 * (0xA5 read, 0x5A write), register, length, data, a 16-bit checksum (two's complement of
 * register + length + data bytes) and 0x77; the BMS answers 0xDD, register, status, length, data,
 * checksum (of length + data only, as the app's bms.ble parser checks it) and 0x77. Register 3 is
 * the basic status, 4 the cell voltages, 5 the hardware name; register 0 with 56 78 opens the
 * factory mode and register 1 closes it, and only in factory mode are the other registers read and
 * written: 0x1A/0x1B the charge under-temperature limit and its release, 0x1E/0x1F the discharge
 * ones (tenths of a kelvin; a LiFePO4 pack's 0 / 5 °C and -20 / -15 °C until written), 0x26 the
 * cell under-voltage (millivolts). Frames with a wrong checksum get no answer. Everything is
 * computed from the fields below.
 */
package com.gallarex.btbattery.stubs.ble;

import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SmartLiStandIn extends GattStandIn {

    public static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final int REFUSED = 0x80;

    public int packMillivolts = 13280;
    public int milliamps = -2300;
    public int remainingMah = 81000;
    public int nominalMah = 100000;
    public int cycles = 7;
    public int stateOfCharge = 81;
    /** The protection status word and the FET byte of the basic status, as the BMS reports them. */
    public int protection = 0;
    public int fets = 0;
    public int[] cellMillivolts = {3321, 3319, 3322, 3318};
    /** Tenths of a kelvin. */
    public int[] temperatures = {2982, 2991};
    public String hardware = "SL-BMS-V21";
    /** The settings registers, in the units the app writes them (tenths of a kelvin, millivolts). */
    public final short[] registers = new short[256];
    public boolean factoryMode;

    public SmartLiStandIn(String address, String name) {
        super(address, name);
        BluetoothGattService service = service(SERVICE);
        characteristic(service, NOTIFY, READ | GattStandIn.NOTIFY);
        characteristic(service, WRITE, WRITE_NO_RESPONSE);
        registers[0x1A] = 2731;
        registers[0x1B] = 2781;
        registers[0x1E] = 2531;
        registers[0x1F] = 2581;
        registers[0x26] = 2800;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] frame) {
        int length = frame.length > 3 ? frame[3] & 0xFF : -1;
        if (!WRITE.equals(characteristic) || frame.length != length + 7 || (frame[0] & 0xFF) != 0xDD
                || (frame[frame.length - 1] & 0xFF) != 0x77) {
            return;
        }
        int register = frame[2] & 0xFF;
        int sum = register + length;
        for (int i = 4; i < 4 + length; i++) {
            sum += frame[i] & 0xFF;
        }
        if ((short) (0x10000 - sum) != ByteBuffer.wrap(frame, 4 + length, 2).getShort()) {
            return;
        }
        ByteBuffer data = ByteBuffer.wrap(frame, 4, length).slice();
        if ((frame[1] & 0xFF) == 0x5A) {
            write(register, data);
        } else {
            read(register);
        }
    }

    private void write(int register, ByteBuffer data) {
        if (register == 0 && data.remaining() == 2 && data.getShort(0) == 0x5678) {
            factoryMode = true;
        } else if (register == 1) {
            factoryMode = false;
        } else if (!factoryMode || data.remaining() != 2) {
            answer(register, REFUSED, new byte[0]);
            return;
        } else {
            registers[register] = data.getShort();
        }
        answer(register, 0, new byte[0]);
    }

    private void read(int register) {
        switch (register) {
            case 3: {
                ByteBuffer info = ByteBuffer.allocate(23 + 2 * temperatures.length);
                info.putShort((short) (packMillivolts / 10)).putShort((short) (milliamps / 10))
                        .putShort((short) (remainingMah / 10)).putShort((short) (nominalMah / 10))
                        .putShort((short) cycles).putShort((short) 0).putInt(0).putShort((short) protection)
                        .put((byte) 0).put((byte) stateOfCharge).put((byte) fets).put((byte) cellMillivolts.length)
                        .put((byte) temperatures.length);
                for (int temperature : temperatures) {
                    info.putShort((short) temperature);
                }
                answer(register, 0, info.array());
                return;
            }
            case 4: {
                ByteBuffer cells = ByteBuffer.allocate(2 * cellMillivolts.length);
                for (int cell : cellMillivolts) {
                    cells.putShort((short) cell);
                }
                answer(register, 0, cells.array());
                return;
            }
            case 5:
                answer(register, 0, hardware.getBytes(StandardCharsets.US_ASCII));
                return;
            default:
                if (factoryMode) {
                    answer(register, 0, ByteBuffer.allocate(2).putShort(registers[register]).array());
                } else {
                    answer(register, REFUSED, new byte[0]);
                }
        }
    }

    private void answer(int register, int status, byte[] data) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xDD);
        frame.write(register);
        frame.write(status);
        frame.write(data.length);
        frame.write(data, 0, data.length);
        int sum = data.length;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        frame.write((0x10000 - sum) >> 8 & 0xFF);
        frame.write((0x10000 - sum) & 0xFF);
        frame.write(0x77);
        notify(NOTIFY, frame.toByteArray());
    }
}
