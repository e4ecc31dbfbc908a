/*
 * Builds outgoing payloads in the formats AckDecoder reads: a lone 127 byte, and on/off flags
 * written as 255 or 0, optionally after a value, through a writer created with Battery.byteOrder.
 */
package app.protocol.message;

import com.gallarex.btbattery.bluetooth.impl.ByteArrayWriter;
import com.gallarex.btbattery.bluetooth.impl.WriterFactory;

public final class CommandEncoder {
    public byte[] encodeDefault() {
        byte[] packed = new byte[1];
        packed[0] = Byte.MAX_VALUE;
        return packed;
    }

    public byte[] encodeFlag(boolean enabled) {
        ByteArrayWriter writer = WriterFactory.create(Battery.byteOrder);
        // 255 becomes -1 once read back as a signed byte.
        writer.writeByte(enabled ? 255 : 0);
        return writer.toByteArray();
    }

    public byte[] encodeValueFlag(int value, boolean enabled) {
        ByteArrayWriter writer = WriterFactory.create(Battery.byteOrder);
        writer.write(value);
        writer.write(enabled ? 255 : 0);
        return writer.toByteArray();
    }
}
