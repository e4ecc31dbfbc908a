/*
 * Maps switch and port numbers to fixed command bytes, and converts between integers and bytes
 * whose hex digits spell the decimal value. The channel pair renumbers actions 0 to 3 by rotating
 * them one step. encodeSwitchIndex passes indexes through unchanged.
 */
package app.bluetooth.switcher;

import com.google.common.base.Preconditions;

import java.util.Locale;

public abstract class CommandCodes {
    /**
     * Accepts only which and index in 1..2; anything else makes Preconditions throw
     * IllegalArgumentException. For example, which 1 with index 2 gives 0x82.
     */
    public static byte getSetCode(final int which, final int index) {
        Preconditions.checkArgument(which >= 1 && which <= 2);
        Preconditions.checkArgument(index >= 1 && index <= 2);

        if (which == 1) {
            return index == 1 ? (byte) 0x81 : (byte) 0x82;
        } else {
            return index == 1 ? (byte) 0x83 : (byte) 0x84;
        }
    }

    /**
     * Has the same range checks as getSetCode; which 2 with index 1 gives 0x73.
     */
    public static byte getQueryCode(final int which, final int index) {
        Preconditions.checkArgument(which >= 1 && which <= 2);
        Preconditions.checkArgument(index >= 1 && index <= 2);

        if (which == 1) {
            return index == 1 ? (byte) 0x71 : (byte) 0x72;
        } else {
            return index == 1 ? (byte) 0x73 : (byte) 0x74;
        }
    }

    /**
     * Formats the value as two decimal digits and parses them as hex, so 12 becomes "12" and then
     * 0x12 (18). Inputs above 79 throw, because "80" parses to 128, which is past the byte range.
     */
    public static byte toHexByte(final int source) {
        final String str = String.format(Locale.ROOT, "%02d", source);

        try {
            return Byte.valueOf(str, 16);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid input: " + str, e);
        }
    }

    /**
     * Reverses toHexByte: 0x12 prints as "12" and parses to 12. A byte with a hex letter in it,
     * such as 0x1a, throws IllegalArgumentException.
     */
    public static int fromHexByte(final byte code) {
        final String str = Integer.toHexString(code & 0xff);

        try {
            return Integer.valueOf(str, 10);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid input: " + str, e);
        }
    }

    // Inverse of encodeChannel
    public static int decodeChannel(final int encoded) {
        switch (encoded) {
            case 0:
                return 3;

            case 1:
                return 0;

            case 2:
                return 1;

            case 3:
                return 2;

            default:
                throw new IllegalStateException("Unexpected value: " + encoded);
        }
    }

    /**
     * Rotates 0→1, 1→2, 2→3 and 3→0; any other value throws IllegalStateException.
     */
    public static int encodeChannel(final int which) {
        switch (which) {
            case 0:
                return 1;

            case 1:
                return 2;

            case 2:
                return 3;

            case 3:
                return 0;

            default:
                throw new IllegalStateException("Unexpected value: " + which);
        }
    }

    public static int encodeSwitchIndex(final int which) {
        return which;
    }
}
