/*
 * Stream consumer for NetworkFallbackListener.onTick: each accepted entry is cast to Map.Entry and
 * handed to switchEntry, which relabels its record Bluetooth and notifies listeners.
 */
package presence;


import java.util.Map;
import java.util.function.Consumer;

public final class NetworkSwitchConsumer implements Consumer {
    public final NetworkFallbackListener listener;

    public NetworkSwitchConsumer(NetworkFallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object entry) {
        NetworkFallbackListener.switchEntry(this.listener, (Map.Entry) entry);
    }

    @Override
    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
