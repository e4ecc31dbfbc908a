package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import codec.PacketDecoder;
import codec.StringSink;

import response.ResponseListener;

import no.nordicsemi.android.ble.data.Data;

/**
 * Simple response handler that decodes BLE responses and passes the result to its own {@link StringSink} implementation.
 */
abstract class SimplePacketHandler implements ResponseListener, StringSink {
    private final PacketDecoder decoder;

    protected SimplePacketHandler() {
        this.decoder = new PacketDecoder();
    }

    protected abstract void onPacketError(int status, Data response);

    //region Implementation of ResponseListener

    public final void handlePacket(BluetoothDevice device, Data response) {
        onPacketError(-6, response); // invalid packet format
    }

    @Override
    public final void onPacket(BluetoothDevice device, Data response) {
        byte[] rawPacket = response.getValue();

        // Decoded strings go to this instance as its StringSink. Null bytes or a rejected packet
        // fall through to handlePacket.
        if(rawPacket != null && decoder.decodeString(rawPacket, this)) return;

        handlePacket(device, response);
    }

    //endregion
}
