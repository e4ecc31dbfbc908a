package bluetooth.gatt2;

import android.bluetooth.BluetoothGattCharacteristic;


import java.util.UUID;
import java.util.function.Function;

/**
 * Maps a characteristic through BleGattServer.lookupDescriptor with the service UUID fixed at
 * construction. The UUID is passed first, the characteristic second.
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
        return BleGattServer.lookupDescriptor(this.serviceUuid,
                (BluetoothGattCharacteristic) obj);
    }

    public Function compose(Function before) {
        return Function.super.compose(before);
    }
}
