/*
 * Binds one BleGattServer so that a forEach over characteristics calls the static
 * handleServiceRequest for each one. An element that is not a BluetoothGattCharacteristic makes
 * the cast throw ClassCastException.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.function.Consumer;

// Lambda class: passes each characteristic to BleGattServer.handleServiceRequest
public final /* synthetic */ class GattCharacteristicHandler implements Consumer {

    public final /* synthetic */ BleGattServer hubGatt;

    public /* synthetic */ GattCharacteristicHandler(final BleGattServer hubGatt) {
        this.hubGatt = hubGatt;
    }

    @Override
    public final void accept(final Object o) {
        BleGattServer.handleServiceRequest(this.hubGatt, (BluetoothGattCharacteristic)o);
    }
}
