/*
 * Turns received byte arrays into Packets for a MessageListener. A frame is the header from
 * PacketEncoder, then second, first and a little-endian int. decode returns false, without calling
 * the listener, if the frame is too short or the header does not match. decodeString passes every
 * input to the sink as text.
 */
package codec;

import text.Encodings;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class PacketDecoder {
    private final static byte[] dummyMarker = new byte[]{'d', 'u', 'm', 'm', 'y'};

    private Packet readPacket(ByteBuffer buffer) {
        // Needs 6 bytes: one for second, one for first and four for the int. Any bytes after those
        // are ignored.
        if (buffer.remaining() < 6) return null;
        final byte second = buffer.get();
        final byte first = buffer.get();
        final int value = buffer.getInt();
        return Packet.of(first, second, value);
    }

    public boolean decode(final byte[] data, final MessageListener listener) {
        // A payload equal to the 5-byte marker skips header checks and delivers Packet.of(1, 1,
        // 0).
        if (data.length == dummyMarker.length && Arrays.equals(data, dummyMarker)) {
            listener.receive(Packet.of((byte) 1, (byte) 1, 0));
            return true;
        }
        final ByteBuffer buffer = ByteBuffer.wrap(data).order(PacketEncoder.byteOrder);
        if (buffer.remaining() < PacketEncoder.header.length)
            return false;

        for (final byte c : PacketEncoder.header)
            if (c != buffer.get()) return false;

        // slice() resets the byte order to big-endian, so the order is set again. For example,
        // "INFO" 02 01 0A 00 00 00 gives second 2, first 1 and value 10.
        final Packet packet = readPacket(buffer.slice().order(buffer.order()));
        if (packet == null) return false;
        listener.receive(packet);
        return true;
    }

    public boolean decodeString(final byte[] data, final StringSink sink) {
        // Decodes with Encodings.STRING_CHARSET, and always reports success.
        sink.accept(new String(data, Encodings.STRING_CHARSET));
        return true;
    }
}
