package message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Splits the frames a hub sends into feature id (the one-byte device handle), code and payload.
 * An event frame is the handle, the event code and its payload. A short frame answers a request:
 * RESPONSE, the handle, the attribute and its payload; UNSUPPORTED and the handle; or, for a
 * write, the handle itself followed by the attribute. Payloads are little-endian.
 */
public final class FrameDecoder {
    /**
     * First byte of a short frame that answers an attribute read.
     */
    public static final byte RESPONSE = (byte) 0xF0;
    /**
     * First byte of a short frame that refuses a request the hub does not support.
     */
    public static final byte UNSUPPORTED = (byte) 0xF1;

    public interface FrameCallback {
        void onFrame(byte featureId, byte code, ByteBuffer payload);
    }

    public interface CommandCallback {
        void onUnknown(byte commandId, ByteBuffer payload);

        void onCommand(byte featureId, ByteBuffer payload);

        void onUnsupported(byte commandId, ByteBuffer payload);
    }

    private static ByteBuffer rest(ByteBuffer buffer) {
        return buffer.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Returns false without calling back when the frame is shorter than handle and code.
     */
    public boolean decodeFrame(byte[] frame, FrameCallback callback) {
        if (frame.length < 2) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        byte featureId = buffer.get();
        byte code = buffer.get();
        callback.onFrame(featureId, code, rest(buffer));
        return true;
    }

    /**
     * Returns false for an empty frame and for a RESPONSE without its handle.
     */
    public boolean decodeShortFrame(byte[] frame, CommandCallback callback) {
        if (frame.length < 1) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        byte commandId = buffer.get();
        if (commandId == RESPONSE) {
            if (!buffer.hasRemaining()) {
                return false;
            }
            byte featureId = buffer.get();
            callback.onCommand(featureId, rest(buffer));
        } else if (commandId == UNSUPPORTED) {
            callback.onUnsupported(commandId, rest(buffer));
        } else {
            callback.onUnknown(commandId, rest(buffer));
        }
        return true;
    }
}
