/*
 * Static helpers for frame bytes. toBytes keeps the low 8 bits of each int, and crc16 subtracts
 * from 0x10000 the sum of the unsigned payload bytes, the payload length and the signed command.
 */
package bms.ble;

public abstract class ProtocolUtils {
    static {
        // touches ProtocolConstants so that it is initialized
        byte[] emptyBytes = ProtocolConstants.EMPTY_BYTES;
    }

    public static byte[] toBytes(int... ints) {
        byte[] result = new byte[ints.length];
        for (int i = 0; i < ints.length; i++) {
            result[i] = (byte)ints[i];
        }
        return result;
    }

    public static short crc16Frame(byte command, byte[] payload) {
        return crc16(command, payload);
    }

    public static short crc16Payload(byte[] payload) {
        return crc16((byte) 0, payload);
    }

    public static short crc16(byte command, byte[] payload) {
        int sum = 0;

        for (byte b : payload) {
            sum += b & 0xFF;
        }

        sum += payload.length + command;
        // Command 1 with payload {0, 0}: the sum is 0 + 2 + 1 = 3, so the result is 0xFFFD.
        return (short) ((0x10000 - sum) & 0xFFFF);
    }
}
