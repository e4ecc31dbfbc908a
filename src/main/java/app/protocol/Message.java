package app.protocol;

import android.bluetooth.BluetoothDevice;

import app.device.frame.FrameChecksum;

import java.nio.ByteBuffer;
import java.util.Arrays;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

/**
 * One reply of the Boost controller (Modbus RTU): the device address, the bytes the request
 * expects back (function code and echoed header), the body that parse reads, then the CRC-16 low
 * byte first when checked. A reply that fails any of them leaves the message invalid.
 */
public abstract class Message extends ProfileReadResponse {
    private final boolean checked;
    private final byte[] command;

    protected Message(boolean checked, byte[] command) {
        this.checked = checked;
        this.command = command;
    }

    /**
     * Reads the body; false when it does not fit the expected reply.
     */
    protected abstract boolean parse(ByteBuffer buffer);

    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        super.onDataReceived(device, data);
        if (!accept(data.getValue())) {
            onInvalidDataReceived(device, data);
        }
    }

    private boolean accept(byte[] reply) {
        int trailer = checked ? 2 : 0;
        if (reply == null || reply.length < 1 + command.length + trailer) {
            return false;
        }
        if (!Arrays.equals(Arrays.copyOfRange(reply, 1, 1 + command.length), command)) {
            return false;
        }
        if (checked) {
            FrameChecksum checksum = new FrameChecksum();
            checksum.update(reply, 0, reply.length - 2);
            int received = (reply[reply.length - 2] & 0xFF) | (reply[reply.length - 1] & 0xFF) << 8;
            if (checksum.getValue() != received) {
                return false;
            }
        }
        return parse(ByteBuffer.wrap(reply, 1 + command.length, reply.length - 1 - command.length - trailer).slice());
    }

    /**
     * The reply as received.
     */
    public Data getResponse() {
        return getRawData();
    }
}
