/*
 * Test stand-in for a BLE device: a smart switcher with two outputs and two inputs. Service ffe0,
 * one characteristic ffe1 that the app writes and whose notifications carry the answers. Frames
 * are 0xC5, command, data, 0xAA: 0x60 asks for the outputs (answer 0x60 and one byte each);
 * 0x04/0x05 and 0x06/0x07 with the PIN switch output 1/2 on and off; 0x70 sets the clock (BCD);
 * 0x71..0x74 set the timed action of input 1/2 on output 1/2 (action, 0, BCD hour and minute), and
 * 0x81..0x84 read it back (code, action, 0, hour, minute). Every other answer is one status byte,
 * 0 for done. All of it is read from and written to the fields below. It advertises service ffe0
 * with (empty) service data under 0b00. Its PIN is the one the app's CommandBuilder always sends:
 * the password entered on the switcher screen is stored but reaches no command.
 */
package com.gallarex.btbattery.stubs.ble;

import android.bluetooth.BluetoothGattService;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.UUID;

public class SwitcherStandIn extends GattStandIn {

    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final int START = 0xC5;
    private static final int END = 0xAA;

    public final boolean[] outputs = new boolean[2];
    public String pin = "12345678";
    /** The timed action of each input (first index) on each output (second index), as its code. */
    public final int[][] actions = new int[2][2];
    public final LocalTime[][] actionTimes = {{LocalTime.of(6, 30), LocalTime.of(7, 0)}, {LocalTime.of(18, 0), LocalTime.of(22, 45)}};
    public LocalDateTime clock;

    public SwitcherStandIn(String address, String name) {
        super(address, name);
        BluetoothGattService service = service(SERVICE);
        characteristic(service, CHARACTERISTIC, READ | WRITE_NO_RESPONSE | NOTIFY);
    }

    @Override
    protected int serviceDataUuid() {
        return 0x0B00;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] frame) {
        if (!CHARACTERISTIC.equals(characteristic) || frame.length < 3 || (frame[0] & 0xFF) != START
                || (frame[frame.length - 1] & 0xFF) != END) {
            return;
        }
        int command = frame[1] & 0xFF;
        byte[] data = Arrays.copyOfRange(frame, 2, frame.length - 1);
        if (command == 0x60) {
            answer(0x60, outputs[0] ? 1 : 0, outputs[1] ? 1 : 0);
        } else if (command >= 0x04 && command <= 0x07) {
            boolean granted = new String(data, java.nio.charset.StandardCharsets.US_ASCII).equals(pin);
            if (granted) {
                outputs[(command - 0x04) % 2] = command <= 0x05;
            }
            answer(granted ? 0 : 1);
        } else if (command == 0x70 && data.length == 7) {
            clock = LocalDateTime.of(bcd(data[0]) * 100 + bcd(data[1]), bcd(data[2]), bcd(data[3]),
                    bcd(data[4]), bcd(data[5]), bcd(data[6]));
            answer(0);
        } else if (command >= 0x71 && command <= 0x74 && data.length == 4) {
            int slot = command - 0x71;
            actions[slot / 2][slot % 2] = data[0];
            actionTimes[slot / 2][slot % 2] = LocalTime.of(bcd(data[2]), bcd(data[3]));
            answer(0);
        } else if (command >= 0x81 && command <= 0x84) {
            int slot = command - 0x81;
            LocalTime time = actionTimes[slot / 2][slot % 2];
            answer(command, actions[slot / 2][slot % 2], 0, toBcd(time.getHour()), toBcd(time.getMinute()));
        } else {
            answer(1);
        }
    }

    private void answer(int... data) {
        byte[] frame = new byte[data.length + 2];
        frame[0] = (byte) START;
        for (int i = 0; i < data.length; i++) {
            frame[i + 1] = (byte) data[i];
        }
        frame[frame.length - 1] = (byte) END;
        notify(CHARACTERISTIC, frame);
    }

    private static int bcd(byte value) {
        return (value >> 4 & 0x0F) * 10 + (value & 0x0F);
    }

    private static int toBcd(int value) {
        return (value / 10) << 4 | value % 10;
    }
}
