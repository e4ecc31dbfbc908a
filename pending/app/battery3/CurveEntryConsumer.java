/*
 * Adapts a NetworkFallbackListener to a raw Consumer: each accepted object is cast to a Map.Entry
 * and handed, with the listener, to the static switchEntry.
 */
package app.battery3;


import java.util.Map;
import java.util.function.Consumer;

public final class CurveEntryConsumer implements Consumer {

    public final NetworkFallbackListener listener;

    public CurveEntryConsumer(NetworkFallbackListener networkFallbackListener) {
        this.listener = networkFallbackListener;
    }

    @Override
    public final void accept(Object obj) {
        // An argument that is not a Map.Entry throws ClassCastException here, before switchEntry
        // runs.
        NetworkFallbackListener.switchEntry(this.listener, (Map.Entry) obj);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
