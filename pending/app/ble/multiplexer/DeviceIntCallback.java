package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import java.util.function.BiConsumer;

import event.DeviceIntListener;

/**
 * Adapts a two-argument consumer to DeviceIntListener. The int reaches the consumer boxed as an
 * Integer.
 */
public final class DeviceIntCallback implements DeviceIntListener {
    public final BiConsumer callback;

    public DeviceIntCallback(BiConsumer callback) {
        this.callback = callback;
    }

    @Override
    public final void onDeviceEvent(BluetoothDevice sender, int value) {
        callback.accept(sender, value);
    }
}
