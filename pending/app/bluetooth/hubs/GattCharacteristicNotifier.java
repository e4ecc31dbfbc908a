/*
 * Holds one BleGattServer and passes it to the static forwardCharacteristicWrite, together with
 * each accepted element cast to BluetoothGattCharacteristic, so a collection of characteristics
 * can be walked with forEach. A wrong element type throws ClassCastException.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.function.Consumer;

// Lambda class: passes each characteristic to BleGattServer.forwardCharacteristicWrite
public final /* synthetic */ class GattCharacteristicNotifier implements Consumer {

    public final /* synthetic */ BleGattServer hubGatt;

    public /* synthetic */ GattCharacteristicNotifier(final BleGattServer hubGatt) {
        this.hubGatt = hubGatt;
    }

    @Override
    public final void accept(final Object o) {
        BleGattServer.forwardCharacteristicWrite(this.hubGatt, (BluetoothGattCharacteristic)o);
    }
}
