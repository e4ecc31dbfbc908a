/*
 * Validates incoming BLE frames and hands their payload to a subclass. onDataReceived routes each
 * frame to handleFrame, which checks the trailing checksum, strips it, optionally reads a leading
 * sequence byte, compares a fixed header and passes the remaining bytes to matchPayload. Any
 * failed step, including matchPayload returning false, goes to rejectFrame and so to
 * onInvalidDataReceived.
 */
package app.device.frame;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;

import no.nordicsemi.android.ble.data.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.Checksum;

public abstract class PrefixedChecksumHandler extends ProfileReadResponse {

    static final ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;
    private static final ByteOrder bigEndian = ByteOrder.BIG_ENDIAN;
    private final boolean hasSequence;

    private final byte[] expectedHeader;
    private byte sequence = -8;

    PrefixedChecksumHandler(boolean hasSequence, byte[] header) {
        this.hasSequence = hasSequence;
        expectedHeader = header;
    }

    // The last two bytes hold a little-endian checksum over everything before them
    private boolean isChecksumValid(byte[] buffer) {
        // Shorter frames cannot hold a checksum; a frame of exactly 2 bytes is checked against the
        // checksum of zero bytes.
        if (buffer.length < 2) {
            return false;
        }

        Checksum crc16 = new FrameChecksum();
        crc16.update(buffer, 0, buffer.length - 2);

        short expectedChecksum = (short) crc16.getValue();
        short receivedChecksum = ByteBuffer.wrap(buffer).order(
                littleEndian
        ).getShort(buffer.length - 2);

        return receivedChecksum == expectedChecksum;
    }

    @Override
    public final void onDataReceived(BluetoothDevice device, Data frame) {
        super.onDataReceived(device, frame);

        handleFrame(frame);
    }

    public final void handleFrame(Data frame) {
        if (frame.getValue() == null || !isChecksumValid(frame.getValue())) {
            rejectFrame(frame);
            return;
        }

        byte[] result = frame.getValue();
        // Read-only big-endian view that ends before the two checksum bytes, so later reads never
        // reach them.
        ByteBuffer buffer = ByteBuffer.wrap(result, 0, frame.size() - 2)
                .asReadOnlyBuffer().order(bigEndian);

        if (hasSequence) {
            if (buffer.remaining() < 1) {
                rejectFrame(frame);
                return;
            }
            // Overwritten as soon as it is read, before the header is checked, so a frame rejected
            // afterwards still updates it.
            sequence = buffer.get();
        }

        byte[] expected = new byte[expectedHeader.length];
        if (buffer.remaining() < expected.length) {
            rejectFrame(frame);
            return;
        }
        buffer.get(expected);
        if (!Arrays.equals(expectedHeader, expected)) {
            rejectFrame(frame);
            return;
        }

        // slice starts right after the header, so the subclass sees the payload at position 0, and
        // a slice is big-endian.
        if (!matchPayload(buffer.slice())) {
            rejectFrame(frame);
        }
    }

    public void rejectFrame(Data frame) {
        super.onInvalidDataReceived(getBluetoothDevice(), frame);
    }

    protected abstract boolean matchPayload(ByteBuffer payload);
}
