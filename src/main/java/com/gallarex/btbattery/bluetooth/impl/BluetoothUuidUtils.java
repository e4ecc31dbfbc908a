package com.gallarex.btbattery.bluetooth.impl;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Converts UUIDs built on the Bluetooth base UUID into their 16 or 32 bit forms.
 */
public abstract class BluetoothUuidUtils {

    public static final ParcelUuid BASE_UUID = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");

    /**
     * Takes the top 32 bits of the UUID. For example, 0000180F-0000-1000-8000-00805F9B34FB gives
     * 0x180F.
     */
    private static int getShortUuidValue(ParcelUuid uuid) {
        long uuidValue = uuid.getUuid().getMostSignificantBits();
        return (int)((uuidValue & 0XFFFFFFFF00000000L) >>> 32);
    }

    /**
     * Needs the base UUID's low bits and a zero top 16 bits.
     */
    public static boolean isShortUuid(ParcelUuid uuid) {
        UUID uuidValue = uuid.getUuid();

        // All of the low order bits must match the assigned base UUID
        if (uuidValue.getLeastSignificantBits() != BASE_UUID.getUuid().getLeastSignificantBits())
            return false;

        // High order bits identify the UUID as either 16 bit or 32 bit.
        // Verifies that it is 16 bit.
        return (uuidValue.getMostSignificantBits() & 0XFFFF0000FFFFFFFFL) == 0X1000L;
    }

    public static boolean is32BitUuid(ParcelUuid uuid) {
        UUID uuidValue = uuid.getUuid();

        // All of the low order bits must match the assigned base UUID
        if (uuidValue.getLeastSignificantBits() != BASE_UUID.getUuid().getLeastSignificantBits())
            return false;

        // A 16-bit UUID also passes the 32-bit mask test below, so it must be excluded first.
        if (isShortUuid(uuid))
            return false;

        // High order bits identify the UUID as either 16 bit or 32 bit.
        // Verifies that it is 32 bit.
        return (uuidValue.getMostSignificantBits() & 0X00000000FFFFFFFFL) == 0X1000L;
    }

    /**
     * The short forms are written least significant byte first. For example, 0x180F becomes {0x0F,
     * 0x18}.
     */
    public static byte[] toUuidBytes(ParcelUuid uuid) {
        if (isShortUuid(uuid)){
            // 16 bit UUID
            byte[] bytes = new byte[2];
            int uuidValue = getShortUuidValue(uuid);
            bytes[0] = (byte)(uuidValue & 0XFF);
            bytes[1] = (byte)((uuidValue & 0XFF00) >> 8);
            return bytes;
        }

        if (is32BitUuid(uuid)){
            // 32 bit UUID
            byte[] bytes = new byte[4];
            int uuidValue = getShortUuidValue(uuid);
            bytes[0] = (byte)(uuidValue & 0XFF);
            bytes[1] = (byte)((uuidValue & 0XFF00) >> 8);
            bytes[2] = (byte)((uuidValue & 0XFF0000) >> 16);
            // The shift sign-extends, but the cast to byte keeps only the low 8 bits.
            bytes[3] = (byte)((uuidValue & 0XFF000000) >> 24);
            return bytes;
        }

        // 128 bit (full-length) UUID
        long msb = uuid.getUuid().getMostSignificantBits();
        long lsb = uuid.getUuid().getLeastSignificantBits();
        byte[] uuidBytes = new byte[16];
        // With the low half at offset 0 and the high half at 8, little-endian puts all 16 bytes in
        // reverse order of the string form.
        ByteBuffer buffer = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(8, msb);
        buffer.putLong(0, lsb);
        return uuidBytes;
    }
}
