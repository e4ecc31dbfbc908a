/*
 * Turns each received BLE packet into a session start or session end call on a subclass. The
 * constructor wires a MessageDecoder toggle callback so that onOn reaches onSessionStart and onOff
 * reaches onSessionEnd. onDataReceived passes the packet bytes to decodeToggle, and a packet that
 * cannot be decoded ends in onErrorCode(-6) through onInvalidScan.
 */
package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import frame.codec.MessageDecoder;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;

import no.nordicsemi.android.ble.data.Data;

abstract class AbstractScanCallback implements ProfileDataCallback {

    private final MessageDecoder.ToggleCallback listener;

    private final MessageDecoder filter;

    protected AbstractScanCallback() {
        listener = new MessageDecoder.ToggleCallback() {
            @Override
            public void onOn() {
                onSessionStart();
            }

            @Override
            public void onOff() {
                onSessionEnd();
            }
        };
        filter = new MessageDecoder();
    }

    protected abstract void onSessionStart();

    protected abstract void onSessionEnd();

    protected abstract void onErrorCode(int code);

    public final void onInvalidScan(BluetoothDevice deviceInfo, Data packet) {
        onErrorCode(-0x6);
    }

    @Override
    public final void onDataReceived(final BluetoothDevice deviceInfo, final Data packet) {
        byte[] packetData = packet.getValue();
        // A packet with no value never reaches the decoder, and both kinds of failure report -6.
        if (packetData == null || !filter.decodeToggle(packetData, listener)) {
            onInvalidScan(deviceInfo, packet);
        }
    }
}
