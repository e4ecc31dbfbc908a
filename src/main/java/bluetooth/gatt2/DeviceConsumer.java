/*
 * A Consumer bound to one BleGattServer; each accepted object is cast to BluetoothDevice and
 * passed to onDeviceDisconnected, so any other type throws ClassCastException.
 */
package bluetooth.gatt2;

import android.bluetooth.BluetoothDevice;


import java.util.function.Consumer;

public final class DeviceConsumer implements Consumer {
    public final BleGattServer manager;

    public DeviceConsumer(BleGattServer manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void accept(Object obj) {
        this.manager.onDeviceDisconnected((BluetoothDevice) obj);
    }

    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
