/*
 * Binds a BleGattServer and a BluetoothDevice at construction. On apply it passes both, together
 * with its argument cast to BluetoothDevice, to the static BleGattServer.connectClient and returns
 * that call's result.
 */
package bluetooth.gatt2;

import android.bluetooth.BluetoothDevice;


import java.util.function.Function;

public final class DeviceBoundFunction implements Function {
    public final BluetoothDevice device;
    public final BleGattServer manager;

    public DeviceBoundFunction(BleGattServer manager, BluetoothDevice device) {
        super();
        this.manager = manager;
        this.device = device;
    }

    public Function andThen(Function after) {
        return Function.super.andThen(after);
    }

    @Override
    public final Object apply(Object obj) {
        // An argument that is not a BluetoothDevice throws ClassCastException before connectClient
        // runs.
        return BleGattServer.connectClient(this.manager, this.device, (BluetoothDevice) obj);
    }

    public Function compose(Function before) {
        return Function.super.compose(before);
    }
}
