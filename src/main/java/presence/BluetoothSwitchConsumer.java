/*
 * Stream consumer for BluetoothFallbackListener.onEvent: each accepted entry must be a Map.Entry
 * with a String key and DeviceRecord value, and is relabelled Bluetooth through switchEntry.
 */
package presence;


import java.util.Map;
import java.util.function.Consumer;

public final class BluetoothSwitchConsumer implements Consumer {
    public final BluetoothFallbackListener listener;

    public BluetoothSwitchConsumer(BluetoothFallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object entry) {

        BluetoothFallbackListener.switchEntry(this.listener, (Map.Entry) entry);
    }

    @Override
    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
