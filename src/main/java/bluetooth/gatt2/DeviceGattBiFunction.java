package bluetooth.gatt2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;


import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * BiFunction form of BleGattServer.getOrConnectGatt for one manager. It takes a BluetoothDevice
 * first and a BluetoothGatt second, in that order.
 */
public final class DeviceGattBiFunction implements BiFunction {
    public final BleGattServer manager;

    public DeviceGattBiFunction(BleGattServer manager) {
        super();
        this.manager = manager;
    }

    public BiFunction andThen(Function after) {
        return BiFunction.super.andThen(after);
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        return this.manager.getOrConnectGatt((BluetoothDevice) obj, (BluetoothGatt) obj2);
    }
}
