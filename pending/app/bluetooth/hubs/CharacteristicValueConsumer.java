/*
 * Adapts the static BleGattServer.sendCharacteristicBytes to Consumer. The server, client
 * connection and characteristic are fixed at construction, so one instance handed to forEach sends
 * every byte array to the same connection and characteristic. An element that is not a byte array
 * makes the cast throw ClassCastException.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.function.Consumer;

// Lambda class: passes each byte array to BleGattServer.sendCharacteristicBytes
public final /* synthetic */ class CharacteristicValueConsumer implements Consumer {

    public final /* synthetic */ BluetoothGattCharacteristic characteristic;
    public final /* synthetic */ BleGattServer hubGatt;
    public final /* synthetic */ BleGattServer.ClientConnection session;

    public /* synthetic */ CharacteristicValueConsumer(final BleGattServer hubGatt, final BleGattServer.ClientConnection session, final BluetoothGattCharacteristic characteristic) {
        this.hubGatt = hubGatt;
        this.session = session;
        this.characteristic = characteristic;
    }

    @Override
    public final void accept(final Object o) {
        BleGattServer.sendCharacteristicBytes(this.hubGatt, this.session, this.characteristic, (byte[])o);
    }
}
