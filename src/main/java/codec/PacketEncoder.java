/*
 * Writes Packets in the framing that PacketDecoder reads, sharing the byte order and header with
 * it through package-private fields, and encodes strings as UTF-8.
 */
package codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class PacketEncoder {
    final static ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
    final static byte[] header = new byte[]{'I', 'N', 'F', 'O'};

    public byte[] encodeString(final String msg) {
        return msg.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] encode(final Packet packet) {
        // Allocates 4 + 1 + 1 + 4 = 10 bytes. For example, Packet.of(1, 2, 10) becomes
        // 'I','N','F','O', 02, 01, 0A, 00, 00, 00.
        final ByteBuffer buffer = ByteBuffer.allocate(header.length + 1 + 1 + 4).order(byteOrder);
        buffer.put(header);
        buffer.put(packet.getSecond());
        buffer.put(packet.getFirst());
        buffer.putInt(packet.getValue());

        return buffer.array();
    }
}
