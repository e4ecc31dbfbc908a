/*
 * Decodes short acknowledgement and on/off payloads from a ByteBuffer and reports them through
 * listener callbacks. Command 1 is an acknowledgement whose single byte must be 127. decodeFlag
 * and decodeLevel also accept command 10, read -1 as on and 0 as off, and pass command 1 on to
 * decodeAck. Each method returns true only after calling its listener.
 */
package app.protocol.message;

import java.nio.ByteBuffer;

public final class AckDecoder {

    /**
     * Base callback; the other two listeners extend it so their decoders can hand command 1
     * straight to decodeAck.
     */
    public interface AckListener {
        void onAck(byte channel);
    }

    public interface FlagListener extends AckListener {
        void onFlag(byte channel, boolean enabled);
    }

    public interface LevelListener extends AckListener {
        void onLevelFlag(byte channel, int level, boolean enabled);
    }

    public boolean decodeAck(byte channel, int command, ByteBuffer buffer, AckListener listener) {
        if (!buffer.hasRemaining()) {
            return false;
        }
        if (command != 1) {
            return false;
        }
        if (buffer.remaining() < 1) {
            return false;
        }
        // The byte is consumed even when it is not 127.
        if (buffer.get() != Byte.MAX_VALUE) {
            return false;
        }
        listener.onAck(channel);
        return true;
    }

    public boolean decodeFlag(byte channel, int command, ByteBuffer buffer, FlagListener listener) {
        if (!buffer.hasRemaining()) {
            return false;
        }
        if (command == 1) {
            return decodeAck(channel, command, buffer, listener);
        }
        if (command != 10) {
            return false;
        }
        if (buffer.remaining() < 1) {
            return false;
        }
        byte value = buffer.get();
        boolean enabled;
        // -1 is 0xFF held in a signed byte, the value encodeFlag writes as 255 for on.
        if (value == -1) {
            enabled = true;
        } else if (value == 0) {
            enabled = false;
        } else {
            return false;
        }
        listener.onFlag(channel, enabled);
        return true;
    }

    public boolean decodeLevel(byte channel, int command, ByteBuffer buffer, LevelListener listener) {
        if (!buffer.hasRemaining()) {
            return false;
        }
        if (command == 1) {
            return decodeAck(channel, command, buffer, listener);
        }
        if (command != 10) {
            return false;
        }
        if (buffer.remaining() < 2) {
            return false;
        }
        byte level = buffer.get();
        // Any level other than 1 or 2 rejects the message, and the level byte stays consumed.
        if (level != 1 && level != 2) {
            return false;
        }
        byte value = buffer.get();
        boolean enabled;
        if (value == -1) {
            enabled = true;
        } else if (value == 0) {
            enabled = false;
        } else {
            return false;
        }
        listener.onLevelFlag(channel, level, enabled);
        return true;
    }
}
