/*
 * Decodes each received BLE packet value with a PacketDecoder that reports back to this object as
 * MessageListener. Packets with no value, or that the decoder rejects, go to the subclass's
 * onPacketError with code -6.
 */
package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import codec.MessageListener;
import codec.PacketDecoder;

import response.ResponseListener;

import no.nordicsemi.android.ble.data.Data;

/**
 * Alternative implementation of BLE packet handler.
 */
abstract class AltPacketHandler implements ResponseListener, MessageListener {

    private final PacketDecoder decoder;

    protected AltPacketHandler() {
        this.decoder = new PacketDecoder();
    }

    protected abstract void onPacketError(int errorCode, Data response);

    public final void handleUnknown(BluetoothDevice device, Data response) {
        onPacketError(-6, response); // invalid packet format
    }

    //region Implementation of ResponseListener

    @Override
    public final void onPacket(BluetoothDevice device, Data response) {
        byte[] rawPacket = response.getValue();

        // A null value skips decoding, and a false decode result also falls through to the error
        // path.
        if(rawPacket != null && decoder.decode(rawPacket, this)) return;

        handleUnknown(device, response);
    }

    //endregion
}
