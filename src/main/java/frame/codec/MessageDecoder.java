/*
 * Parses little-endian messages whose first byte selects a type, then hands the parsed payload to
 * a MessageHandler; decodeToggle does the same for single-byte on/off messages. Each private
 * reader receives a slice of the bytes after the type byte and checks the remaining length before
 * every read. For short or invalid input it returns null, which decode reports as false without
 * calling the handler. Bytes past the expected body are ignored. The formats mirror
 * MessageEncoder.
 */
package frame.codec;

import java.nio.ByteBuffer;

import text.TextCharsets;

public final class MessageDecoder {

    private BooleanPayload readFlag(ByteBuffer payload) {
        // Only 0x00 and 0xFF are accepted, matching the two values encodeFlag writes; any other
        // byte is treated as malformed.
        if (payload.remaining() < 1) {
            return null;
        }
        byte byteValue = payload.get();
        boolean enabled;
        switch (byteValue) {
            case (byte) 0x00:
                enabled = false;
                break;
            case (byte) 0xFF:
                enabled = true;
                break;
            default:
                return null;
        }
        return new BooleanPayload(enabled);
    }

    private IntPayload readInt(ByteBuffer payload) {
        if (payload.remaining() < 4) {
            return null;
        }
        // Read little endian, so the bytes 01 00 00 00 give 1.
        int value = payload.getInt();
        return new IntPayload(value);
    }

    private NamedBytePayload readNamedEntry(ByteBuffer payload) {
        // 3 byte header
        if (payload.remaining() < 3) {
            return null;
        }
        // The header holds the type, the value and the body length, in that order. The value stays
        // a signed byte, so 0xFF becomes -1 in the payload.
        byte replyType = payload.get();
        byte value = payload.get();
        // Unsigned byte for payload length
        int bodyLength = 0xFF & payload.get();
        // Unlike readText, this rejects an empty name.
        if (bodyLength == 0) {
            return null;
        }
        if (payload.remaining() < bodyLength) {
            return null;
        }
        byte[] body = new byte[bodyLength];
        payload.get(body);
        String name = new String(body, TextCharsets.DEFAULT);
        return new NamedBytePayload(replyType, name, value);
    }

    private TextPayload readText(ByteBuffer payload) {
        if (payload.remaining() < 1) {
            return null;
        }
        // Unsigned byte for payload length
        int bodyLength = payload.get() & 0xFF;
        // A zero length is valid and gives a null text, so text that encoded to no bytes decodes
        // as null.
        if (bodyLength == 0) {
            return new TextPayload(null);
        }
        if (payload.remaining() < bodyLength) {
            return null;
        }
        byte[] body = new byte[bodyLength];
        payload.get(body);
        String text = new String(body, TextCharsets.DEFAULT);
        return new TextPayload(text);
    }

    public boolean decode(byte[] data, MessageHandler handler) {
        // Uses the encoder's byte order so both sides agree.
        ByteBuffer payload = ByteBuffer.wrap(data).order(MessageEncoder.byteOrder);
        if (payload.remaining() < 1) {
            return false;
        }

        byte dataType = payload.get();

        switch (dataType) {

            case 0x29: {
                handler.onAck();
                return true;
            }

            case 0x2A: {
                // slice() does not keep the little-endian order, so it is set again here; without
                // this, readInt would read the bytes in big-endian order.
                TextPayload text = readText(payload.slice().order(payload.order()));
                if (text == null) {
                    return false;
                }
                handler.onText(text);
                return true;
            }

            case 0x19: {
                BooleanPayload flag = readFlag(payload.slice().order(payload.order()));
                if (flag == null) {
                    return false;
                }
                handler.onFlag(flag);
                return true;
            }

            case 0x11: {
                NamedBytePayload entry = readNamedEntry(payload.slice().order(payload.order()));
                if (entry == null) {
                    return false;
                }
                handler.onNamedEntry(entry);
                return true;
            }

            case 0x10: {
                IntPayload value = readInt(payload.slice().order(payload.order()));
                if (value == null) {
                    return false;
                }
                handler.onValue(value);
                return true;
            }

            // Shares onValue with type 0x10, so the handler cannot tell the two types apart.
            case 0x09: {
                IntPayload value = readInt(payload.slice().order(payload.order()));
                if (value == null) {
                    return false;
                }
                handler.onValue(value);
                return true;
            }

            default:
                return false;
        }
    }

    public boolean decodeToggle(byte[] data, ToggleCallback callback) {
        // An empty message counts as on.
        if (data.length == 0) {
            callback.onOn();
            return true;
        }

        ByteBuffer payload = ByteBuffer.wrap(data).order(MessageEncoder.byteOrder);
        if (payload.remaining() < 1) {
            return false;
        }

        byte dataType = payload.get();
        // Only the first byte is examined, and any other value returns false without a callback.
        switch (dataType) {
            case (byte) 0xE0:
                callback.onOn();
                return true;
            case (byte) 0xE1:
                callback.onOff();
                return true;
        }

        return false;
    }

    public interface ToggleCallback {
        void onOn();
        void onOff();
    }
}
