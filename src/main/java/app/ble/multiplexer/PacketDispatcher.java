package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import device.Device;

import java.util.Optional;

import java.nio.ByteBuffer;

import message.FrameDecoder;

import response.ResponseListener;

import no.nordicsemi.android.ble.data.Data;

/**
 * Packet handler that dispatches data for a device.
 */
abstract class PacketDispatcher implements ResponseListener {
    private final FrameDecoder decoder;

    protected PacketDispatcher() {
        this.decoder = new FrameDecoder();
    }

    protected abstract Optional findFeature(byte featureId);

    protected abstract void sendError(BluetoothDevice sender, int code);

    /**
     * Handles request.
     * @param code a feature identifier of the request.
     * @param feature a feature that the request is addressed to.
     * @param packet a request payload.
     * @return {@code true} if request has been handled; otherwise, {@code false}.
     */
    protected abstract boolean handleFeature(byte code, Device feature, ByteBuffer packet);

    public final void handleUnknown(BluetoothDevice sender, Data response) {
        sendError(sender, -6);
    }

    //region Implementation of ResponseListener

    @Override
    public final void onPacket(BluetoothDevice sender, Data response) {
        byte[] rawPacket = response.getValue();

        // A new callback is made for each packet so that any error goes back to the device that
        // sent it.
        if(rawPacket != null && decoder.decodeShortFrame(rawPacket, new PacketCallback(sender))) return;

        handleUnknown(sender, response);
    }

    // Command packet callback.
    private class PacketCallback implements FrameDecoder.CommandCallback {
        private final BluetoothDevice device;

        private PacketCallback(BluetoothDevice device) {
            this.device = device;
        }

        /**
         * Here feature requests arrive through onUnknown, and the command id is used as the
         * feature id. Commands the decoder does recognise are rejected with -6.
         */
        @Override
        public void onUnknown(byte commandId, ByteBuffer payload) {
            // find a device and call handleFeature
            Optional feature = findFeature(commandId);
            if (!feature.isPresent()) {
                sendError(device, -6);
                return; // invalid packet
            }
            // The boolean from handleFeature is ignored, so an unhandled request sends no error.
            handleFeature(commandId, (Device)feature.get(), payload);
        }

        @Override
        public void onCommand(byte commandId, ByteBuffer payload) {
            sendError(device, -6);
        }

        @Override
        public void onUnsupported(byte commandId, ByteBuffer payload) {
            // Unsupported commands report -4, distinct from the -6 used for invalid packets.
            sendError(device, -4);
        }
    }

    //endregion
}
