/*
 * apply casts its argument to BluetoothGattCharacteristic, so any other type throws
 * ClassCastException. It returns null when no descriptor on that characteristic has the stored
 * UUID. andThen and compose keep their default behavior.
 */
package bluetooth.gatt2;

import android.bluetooth.BluetoothGattCharacteristic;


import java.util.UUID;
import java.util.function.Function;

/**
 * Maps a characteristic to its descriptor with the UUID fixed at construction.
 */
public final class UuidCharacteristicFunction implements Function {
    public final UUID serviceUuid;

    public UuidCharacteristicFunction(UUID serviceUuid) {
        super();
        this.serviceUuid = serviceUuid;
    }

    public Function andThen(Function after) {
        return Function.super.andThen(after);
    }

    @Override
    public final Object apply(Object obj) {
        return ((BluetoothGattCharacteristic) obj).getDescriptor(this.serviceUuid);
    }

    public Function compose(Function before) {
        return Function.super.compose(before);
    }
}
