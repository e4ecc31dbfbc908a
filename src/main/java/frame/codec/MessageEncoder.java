/*
 * Builds a byte array for each message type: a type byte followed by a fixed-size or
 * length-prefixed body, written little endian. Text goes through TextCharsets.DEFAULT, the same
 * charset MessageDecoder uses, so names and texts round-trip.
 */
package frame.codec;

import java.util.Optional;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import text.TextCharsets;

/**
 * Encodes messages to send to the device.
 */
public final class MessageEncoder {

    // Messages use little endian byte order.
    static final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    public MessageEncoder() {
    }

    /**
     * Static helper returning the raw charset bytes, with no type byte or length prefix.
     */
    public static byte[] toBytes(String text) {
        return encodeText(text);
    }

    private static byte[] encodeText(String text) {
        return text.getBytes(TextCharsets.DEFAULT);
    }

    public byte[] encodeOn() {
        ByteBuffer buffer = ByteBuffer.allocate(1).order(byteOrder);
        buffer.put((byte) 0xE0);
        return buffer.array();
    }

    public byte[] encodeOff() {
        ByteBuffer buffer = ByteBuffer.allocate(1).order(byteOrder);
        buffer.put((byte) 0xE1);
        return buffer.array();
    }

    public byte[] encodeAck() {
        ByteBuffer buffer = ByteBuffer.allocate(1).order(byteOrder);
        buffer.put((byte) 0x29);
        return buffer.array();
    }

    /**
     * Type byte, value byte, name length and name bytes.
     */
    public byte[] encodeNamedEntry(NamedBytePayload request) {
        byte[] nameBytes = request.getName().getBytes(TextCharsets.DEFAULT);
        int length = nameBytes.length;
        // Four header bytes plus the name. For the name "ab" the array is 6 bytes: 0x11, type,
        // value, 2, then the two name bytes. The length is a single byte, which the decoder reads
        // as 0 to 255.
        ByteBuffer buffer = ByteBuffer.allocate(4 + length).order(byteOrder);
        buffer.put((byte) 0x11);
        buffer.put((byte) request.getType());
        buffer.put((byte) request.getValue());
        buffer.put((byte) length);
        buffer.put(nameBytes);
        return buffer.array();
    }

    public byte[] encodeCount(IntPayload request) {
        // Example: the value 1 gives 10 01 00 00 00.
        ByteBuffer buffer = ByteBuffer.allocate(5).order(byteOrder);
        buffer.put((byte) 0x10);
        buffer.putInt(request.getValue());
        return buffer.array();
    }

    /**
     * A missing text is sent with length zero.
     */
    public byte[] encodeText(TextPayload request) {
        // The length byte is read back as unsigned, so texts of up to 255 bytes fit.
        byte[] textBytes = (byte[]) Optional
                .ofNullable(request.getText())
                .map(new StringToBytes())
                .orElse(new byte[0]);
        ByteBuffer buffer = ByteBuffer.allocate(2 + textBytes.length).order(byteOrder);
        buffer.put((byte) 0x2a);
        buffer.put((byte) textBytes.length);
        buffer.put(textBytes);
        return buffer.array();
    }

    public byte[] encodeFlag(BooleanPayload request) {
        ByteBuffer buffer = ByteBuffer.allocate(2).order(byteOrder);
        buffer.put((byte) 0x19);
        // These two bytes are the only flag values readFlag accepts.
        buffer.put((byte) (request.isEnabled() ? 0xFF : 0x00));
        return buffer.array();
    }

    /**
     * Same five-byte layout as encodeCount, differing only in the type byte.
     */
    public byte[] encodeValue(IntPayload request) {
        ByteBuffer buffer = ByteBuffer.allocate(5).order(byteOrder);
        buffer.put((byte) 0x09);
        buffer.putInt(request.getValue());
        return buffer.array();
    }
}
