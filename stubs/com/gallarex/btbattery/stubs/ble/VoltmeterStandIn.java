/*
 * Test stand-in for a BLE device: a battery voltmeter ("Battery Monitor", "ZX-1689"). Service fff0,
 * characteristic fff4 that only notifies: each sample() sends one 16-byte frame, AES/ECB-encrypted
 * under the key the app's voltmeter2 session decrypts with: 0xF5, a big-endian word of the voltage
 * in tens of millivolts (upper 12 bits) and the status flags (lower 4), a sequence number that
 * counts the samples, and filler. Voltage and flags are the fields below.
 */
package com.gallarex.btbattery.stubs.ble;

import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VoltmeterStandIn extends GattStandIn {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID SAMPLES = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    public int millivolts = 12640;
    public int flags = 0;
    public int sequence;
    public byte[] key = "KEY_PLACEHOLDER_".getBytes(StandardCharsets.US_ASCII);

    public VoltmeterStandIn(String address, String name) {
        super(address, name);
        BluetoothGattService service = service(SERVICE);
        characteristic(service, SAMPLES, NOTIFY);
    }

    /** The voltmeter measures and sends one sample. */
    public void sample() {
        ByteBuffer frame = ByteBuffer.allocate(16);
        frame.put((byte) 0xF5).putShort((short) ((millivolts / 10) << 4 | (flags & 0xF))).put((byte) sequence++);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            notify(SAMPLES, cipher.doFinal(frame.array()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        // The voltmeter takes no commands.
    }
}
