package com.gallarex.btbattery.bluetooth.impl;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import java.util.Locale;
import java.util.regex.Pattern;
import com.google.common.base.Preconditions;

/**
 * Utilities for MAC address operations
 */
public abstract class MacAddresses {
    /**
     * Full form is six colon-separated hex pairs, e.g. 0a:1b:2c:3d:4e:5f; letter case is ignored.
     */
    private static final Pattern macFullPattern = Pattern.compile("^([0-9a-f]{2}:){5}[0-9a-f]{2}$", Pattern.CASE_INSENSITIVE);
    /**
     * Short form keeps only three pairs, e.g. 0a:1b:2c, and parses to a three-byte array.
     */
    private static final Pattern macShortPattern = Pattern.compile("^([0-9a-f]{2}:){2}[0-9a-f]{2}$", Pattern.CASE_INSENSITIVE);

    public static int getUnsignedByte(byte[] bytes, int i) {
        return readUnsignedByte(bytes, i);
    }

    /**
     * Parse a MAC address string into bytes
     *
     * @param macAddress the MAC address string
     * @return the MAC address bytes
     */
    public static byte[] parseMacAddress(String macAddress) {
        Preconditions.checkArgument(isValidMacAddress(macAddress) || isValidShortMacAddress(macAddress), "Unsupported MAC address: " + macAddress);

        final String[] parts = macAddress.split(":");

        final byte[] address = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each pair parses to 0..255 and the cast keeps the low eight bits, so "ff" is stored
            // as byte -1.
            address[i] = (byte)(int) Integer.valueOf(parts[i], 16);
        }

        return address;
    }

    /**
     * Formats a byte array to a MAC address string
     *
     * @param address the MAC address bytes
     * @return the MAC address string
     */
    public static String formatMacAddress(byte[] address) {
        Preconditions.checkArgument(address.length == 6 || address.length == 3, "Unsupported MAC address length: " + address.length);

        // Output is lowercase and zero-padded, so input in upper case does not round-trip
        // unchanged; bytes 0x0a, 0xff, 0x01 give "0a:ff:01".
        return IntStream.range(0, address.length)
                .map(new ByteArrayLookupOperator(address))
                .mapToObj(MacAddresses::formatHexByte)
                .map(new HexStringMapper())
                .collect(Collectors.joining(":"));
    }

    /**
     * Determines whether a string is a valid MAC address
     *
     * @param macAddress the MAC address string
     * @return <code>true</code> if the MAC address is valid
     */
    public static boolean isValidMacAddress(String macAddress) {
        return macFullPattern.matcher(macAddress).matches();
    }

    /**
     * Determines whether a string is a valid short MAC address
     *
     * @param macAddress the MAC address string
     * @return <code>true</code> if the short MAC address is valid
     */
    public static boolean isValidShortMacAddress(String macAddress) {
        return macShortPattern.matcher(macAddress).matches();
    }

    private static int readUnsignedByte(byte[] bytes, int i) {
        // Undoes sign extension, so byte -1 reads as 255 rather than -1.
        return Byte.toUnsignedInt(bytes[i]);
    }

    private static String formatHexByte(int b) {
        // Locale.ROOT keeps the hex digits independent of the device locale.
        return String.format(Locale.ROOT, "%02x", b);
    }
}
