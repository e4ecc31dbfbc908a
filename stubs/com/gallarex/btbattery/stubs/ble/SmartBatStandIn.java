/*
 * Test stand-in for a BLE device: a SmartBat ("ValbeVex") battery, named "SmartBat-<A|B><digits>".
 * Service fff0: the app writes a register request on fff6 ("+RAA<reg><len>" on type A,
 * "+R16<reg><len>" on type B), XOR-ciphered with the key the device takes from its own name; the
 * battery answers on fff4 with "+RD,<reg>" and <len> bytes of the register, low byte first, under
 * the same cipher, or "+ERR" for a register it doesn't have. The registers are computed from the
 * state fields below (the layout read from the app's battery.protocol parsers).
 */
package com.gallarex.btbattery.stubs.ble;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartBatStandIn extends GattStandIn {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private static final Pattern REQUEST = Pattern.compile("^\\+R(AA|16)([0-9A-F]{2})([0-9A-F]{2})$");
    private static final int[] WEIGHTS = {2, 5, 4, 3, 1, 4, 1, 6, 8, 3, 7, 2, 5, 8, 9, 3};

    public int millivolts = 13200;
    /** In the app's unit: ten per step of the current register. */
    public int amperage = -1500;
    public int stateOfCharge = 87;
    /** Tenths of a kelvin times ten, as the app reads it (29815 is 25 °C). */
    public int temperature = 29810;
    public int remainingMinutes = 340;
    public int cycles = 12;
    /** mAh, kept in steps of ten. */
    public int designedCapacity = 100000;
    public int fullChargeCapacity = 96000;
    public int remainingCapacity = 83500;
    /** Type B only. */
    public int[] cellMillivolts = {3301, 3299, 3302, 3298};
    private final boolean typeB;
    private final int key;

    public SmartBatStandIn(String address, String name) {
        super(address, name);
        Matcher matcher = Pattern.compile("^SmartBat-([AB])(\\d{4,})$").matcher(name);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a SmartBat name: " + name);
        }
        typeB = matcher.group(1).equals("B");
        int sum = typeB ? 8 : 5;
        for (char c : String.format(Locale.ROOT, "%04X", Integer.parseInt(matcher.group(2))).toCharArray()) {
            sum += WEIGHTS[Character.digit(c, 16)];
        }
        key = sum;
        android.bluetooth.BluetoothGattService service = service(SERVICE);
        characteristic(service, NOTIFY, READ | GattStandIn.NOTIFY);
        characteristic(service, WRITE, GattStandIn.WRITE | WRITE_NO_RESPONSE);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (!WRITE.equals(characteristic)) {
            return;
        }
        Matcher request = REQUEST.matcher(new String(cipher(value), StandardCharsets.US_ASCII));
        long[] register = request.matches() && request.group(1).equals(typeB ? "16" : "AA")
                ? register(Integer.parseInt(request.group(2), 16)) : null;
        String answer;
        if (register == null) {
            answer = "+ERR";
        } else {
            StringBuilder text = new StringBuilder("+RD,").append(request.group(2));
            long word = register[0];
            for (int i = 0; i < Integer.parseInt(request.group(3), 16); i++) {
                // A third byte is the multiplier of the word before it.
                long b = i < 2 ? word >> (8 * i) : register[1];
                text.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
            }
            answer = text.toString();
        }
        notify(NOTIFY, cipher(answer.getBytes(StandardCharsets.US_ASCII)));
    }

    /** The register's word and multiplier, or null when the battery has no such register. */
    private long[] register(int number) {
        if (!typeB) {
            switch (number) {
                case 0x02: return new long[] {stateOfCharge, 1};
                case 0x04: return new long[] {remainingCapacity / 10, 10};
                case 0x06: return new long[] {fullChargeCapacity / 10, 10};
                case 0x08: return new long[] {millivolts, 1};
                case 0x0C: return new long[] {temperature / 10, 1};
                case 0x10: return new long[] {amperage / 10, 1};
                case 0x18: return new long[] {remainingMinutes, 1};
                case 0x2C: return new long[] {cycles, 1};
                case 0x3C: return new long[] {designedCapacity / 10, 10};
                default: return null;
            }
        }
        switch (number) {
            case 0x0D: return new long[] {stateOfCharge, 1};
            case 0x0F: return new long[] {remainingCapacity / 10, 10};
            case 0x10: return new long[] {fullChargeCapacity / 10, 10};
            case 0x09: return new long[] {millivolts, 1};
            case 0x08: return new long[] {temperature / 10, 1};
            case 0x0A: return new long[] {amperage / 10, 10};
            case 0x12: return new long[] {remainingMinutes, 1};
            case 0x17: return new long[] {cycles, 1};
            case 0x18: return new long[] {designedCapacity / 10, 10};
            case 0x3C: case 0x3D: case 0x3E: case 0x3F: return new long[] {cellMillivolts[number - 0x3C], 1};
            default: return null;
        }
    }

    private byte[] cipher(byte[] bytes) {
        byte[] out = bytes.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= key;
        }
        return out;
    }
}
