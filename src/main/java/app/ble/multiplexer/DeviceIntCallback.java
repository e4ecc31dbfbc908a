package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import java.util.function.BiConsumer;

import no.nordicsemi.android.ble.callback.FailCallback;

/**
 * Adapts a two-argument consumer to FailCallback. The int reaches the consumer boxed as an
 * Integer.
 */
public final class DeviceIntCallback implements FailCallback {
    public final BiConsumer callback;

    public DeviceIntCallback(BiConsumer callback) {
        this.callback = callback;
    }

    @Override
    public final void onRequestFailed(BluetoothDevice sender, int value) {
        callback.accept(sender, value);
    }
}
