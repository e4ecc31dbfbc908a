package bluetooth.gatt2;

import android.bluetooth.BluetoothGattCharacteristic;


import java.util.function.Consumer;

/**
 * Consumer that stores each characteristic in the connection's characteristics under the key.
 * The connection and key are fixed at construction.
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
        this.handler.getCharacteristics().put(this.mapper, (BluetoothGattCharacteristic) obj);
    }

    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
