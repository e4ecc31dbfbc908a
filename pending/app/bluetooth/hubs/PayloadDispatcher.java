/*
 * Captures a Device, a payload byte array and a BluetoothDevice. For each ClientConnection
 * accepted, it calls the static BleGattServer.persistEncoded with those three plus the connection,
 * so forEach applies the same payload and device to every connection. No BleGattServer instance is
 * captured.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothDevice;

import device.Device;

import java.util.function.Consumer;

// Lambda class: passes each client connection to BleGattServer.persistEncoded
public final /* synthetic */ class PayloadDispatcher implements Consumer {

    public final /* synthetic */ Device gattConnection;
    public final /* synthetic */ BluetoothDevice device;
    public final /* synthetic */ byte[] payload;

    public /* synthetic */ PayloadDispatcher(final Device gattConnection, final byte[] payload, final BluetoothDevice device) {
        this.gattConnection = gattConnection;
        this.payload = payload;
        this.device = device;
    }

    @Override
    public final void accept(final Object o) {
        BleGattServer.persistEncoded(this.gattConnection, this.payload, this.device, (BleGattServer.ClientConnection)o);
    }
}
