/*
 * Adapts MultiplexerDevice.failWithDeviceError to a BiConsumer bound to one emitter, so each
 * device and code pair reaches that method.
 */
package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import java.util.function.BiConsumer;

import io.reactivex.CompletableEmitter;

public final class DeviceIdConsumer implements BiConsumer {
    public final CompletableEmitter callback;

    public DeviceIdConsumer(CompletableEmitter callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object o1, Object o2) {
        // Arguments other than a BluetoothDevice and an Integer throw ClassCastException.
        MultiplexerDevice.failWithDeviceError(callback, (BluetoothDevice)o1, (Integer) o2);
    }
}
