package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import java.util.function.BiConsumer;

import request.ResultEmitter;

/**
 * Expects a BluetoothDevice and an Integer, and passes both to emitDeviceEvent along with the
 * stored emitter.
 */
public final class DeviceIdConsumer implements BiConsumer {
    public final ResultEmitter callback;

    public DeviceIdConsumer(ResultEmitter callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object o1, Object o2) {
        MultiplexerDevice.emitDeviceEvent(callback, (BluetoothDevice)o1, (Integer) o2);
    }
}
