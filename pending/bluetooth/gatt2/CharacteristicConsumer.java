package bluetooth.gatt2;

import android.bluetooth.BluetoothGattCharacteristic;


import java.util.function.Consumer;

/**
 * Consumer that stores each characteristic through BleGattServer.storeCharacteristic. The
 * connection and key are fixed at construction.
 */
public final class CharacteristicConsumer implements Consumer {
    public final BleGattServer.ClientConnection handler;
    public final BleGattServer.CharacteristicKey mapper;

    public CharacteristicConsumer(BleGattServer.ClientConnection handler, BleGattServer.CharacteristicKey mapper) {
        super();
        this.handler = handler;
        this.mapper = mapper;
    }

    @Override
    public final void accept(Object obj) {
        // Elements must be BluetoothGattCharacteristic instances; anything else fails the cast.
        BleGattServer.storeCharacteristic(this.handler, this.mapper,
                (BluetoothGattCharacteristic) obj);
    }

    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
