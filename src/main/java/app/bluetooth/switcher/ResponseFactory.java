/*
 * Turns raw Bluetooth LE read data from the switcher into typed responses. Each response extends
 * FramedResponse, whose final onDataReceived passes the received Data to handleFrame. handleFrame
 * rejects null or too-short data and any frame lacking the -59 start byte or the -86 end byte,
 * then hands the bytes between them to the subclass parsePayload. A rejection, or a false result
 * from parsePayload, goes to reportError, which reports the read as invalid data. Each factory
 * method fixes the echo byte that its response must match.
 */
package app.bluetooth.switcher;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;

import no.nordicsemi.android.ble.data.Data;

import java.time.DateTimeException;
import java.time.LocalTime;

import java.nio.ByteBuffer;

final class ResponseFactory {

    public StatusResponse newStatusResponse() {
        return new StatusResponse();
    }

    public SwitchStateResponse newSwitchStateResponse() {
        // The echo byte 96 is the same body byte that buildInfoQuery frames.
        return new SwitchStateResponse((byte) 96);
    }

    public TimeResponse newTimeResponse(int gate, int type) {
        // The echo is the set code for this gate and type, so a reply parses only if its body
        // starts with that code.
        byte code = CommandCodes.getSetCode(gate, type);
        return new TimeResponse(code);
    }

    public ResponseFactory() {
    }

    static abstract class FramedResponse extends ProfileReadResponse {
        @Override
        public final void onDataReceived(BluetoothDevice device, Data value) {
            super.onDataReceived(device, value);
            // The base class handles the data first; the frame is checked afterwards, and a bad
            // frame is reported as invalid.
            handleFrame(value);
        }

        public final void handleFrame(Data value) {
            if (value.getValue() == null) {
                // Illegal data
                reportError(value);
                return;
            }

            // Response will contain at least begin byte and end byte
            byte[] data = value.getValue();
            // A 2-byte frame is a bare start and end with an empty body, and every parsePayload
            // here then rejects it by its length check.
            if (data.length < 2) {
                // It is not enough data to perform update
                reportError(value);
                return;
            }

            if (data[0] != -59) {
                // Begin is not there
                reportError(value);
                return;
            }

            if (data[data.length - 1] != -86) {
                // End is not there
                reportError(value);
                return;
            }

            // Wraps the same array with position 1 and limit length-1, so parsePayload sees only
            // the body; for example, a 6-byte frame leaves 4 remaining bytes.
            ByteBuffer buffer = ByteBuffer.wrap(data, 1, data.length - 2);
            if (!parsePayload(buffer)) {
                // Could not handle data properly
                reportError(value);
            }
        }

        /**
         * Reads the body from the buffer's current position; returning false makes handleFrame
         * report the data as invalid.
         */
        protected abstract boolean parsePayload(ByteBuffer buffer);

        public void reportError(Data value) {
            super.onInvalidDataReceived(getBluetoothDevice(), value);
        }
    }

    /**
     * Parses state responses with generic header value in it.
     */
    static final class SwitchStateResponse extends FramedResponse {

        private final byte header;

        private final boolean[] switchStates = new boolean[2];

        private SwitchStateResponse(byte header) {
            super();
            this.header = header;
        }

        @Override
        protected boolean parsePayload(ByteBuffer buffer) {
            // Needs one echo byte plus one byte per switch, and any extra trailing bytes are
            // ignored.
            if (buffer.remaining() < 3) {
                // There is no enough data for state
                return false;
            }

            byte commandEcho = buffer.get();
            if (commandEcho != header) {
                return false;
            }

            // Any nonzero byte counts as on; after a failed parse the array keeps its earlier
            // values, which are false until a parse succeeds.
            switchStates[0] = buffer.get() != 0;
            switchStates[1] = buffer.get() != 0;
            return true;
        }

        public boolean isFirstSwitchOn() {
            return switchStates[0];
        }

        public boolean isSecondSwitchOn() {
            return switchStates[1];
        }
    }

    static final class StatusResponse extends FramedResponse {

        private byte status;

        private StatusResponse() {
        }

        @Override
        protected boolean parsePayload(ByteBuffer buffer) {
            // The body must be exactly the single status byte.
            if (buffer.remaining() != 1) {
                return false;
            }

            status = buffer.get();
            return true;
        }

        @Override
        public boolean isValid() {
            // Only a zero status passes; status starts at 0, so before any parse the result rests
            // on the base check alone.
            return super.isValid() && (status == 0);
        }
    }

    /**
     * Parses TimeResponse. Payload format: <command> <mode> <unused> <hour> <minute>
     */
    static final class TimeResponse extends FramedResponse {

        private final byte header;

        private int mode = 0;
        private LocalTime time = LocalTime.MIN;

        private TimeResponse(byte header) {
            super();
            this.header = header;
        }

        @Override
        protected boolean parsePayload(ByteBuffer buffer) {
            // The body must be exactly five bytes: echo, mode, unused, hour and minute.
            if (buffer.remaining() != 5) {
                return false;
            }

            byte commandEcho = buffer.get();
            if (commandEcho != header) {
                return false;
            }

            // The byte is sign-extended, so wire values above 127 become negative ints.
            mode = buffer.get();
            // Unused byte
            buffer.get();

            // Hour and minute are decoded by fromHexByte, and an out-of-range result such as hour
            // 24 makes LocalTime.of throw, which is caught as a parse failure; mode is already
            // stored by then, while time keeps its previous value (LocalTime.MIN at first).
            try {
                int hour = CommandCodes.fromHexByte(buffer.get());
                int minute = CommandCodes.fromHexByte(buffer.get());
                time = LocalTime.of(hour, minute);
                return true;
            } catch (DateTimeException | IllegalArgumentException e) {
                // Could not parse response
                return false;
            }
        }

        public LocalTime getTime() {
            return time;
        }

        public int getMode() {
            return mode;
        }
    }
}
