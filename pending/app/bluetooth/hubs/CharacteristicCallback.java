/*
 * Adapts BleGattServer.sendStatusPacket to a Consumer of byte arrays. The server, client
 * connection and characteristic are bound when the object is built, and each accepted value is
 * passed along with them.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.function.Consumer;

public final class CharacteristicCallback implements Consumer<byte[]> {

    public final BleGattServer owner;
    public final BleGattServer.ClientConnection callback;
    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicCallback(BleGattServer owner, BleGattServer.ClientConnection callback,
            BluetoothGattCharacteristic characteristic) {
        this.owner = owner;
        this.callback = callback;
        this.characteristic = characteristic;
    }

    @Override
    public final void accept(byte[] value) {
        BleGattServer.sendStatusPacket(owner, callback, characteristic, value);
    }

}
