/*
 * Consumer adapter for a NetworkRestoreListener: it casts each input to Map.Entry and passes it,
 * together with the held listener, to the static switchEntryToBluetooth. Any other input type
 * fails the cast.
 */
package app.device.sync;


import java.util.Map;
import java.util.function.Consumer;

public final class MetricEntryConsumer implements Consumer {
    public final NetworkRestoreListener accumulator;

    public MetricEntryConsumer(NetworkRestoreListener anAccumulator) {
        accumulator = anAccumulator;
    }

    @Override
    public final void accept(Object entry) {
        NetworkRestoreListener.switchEntryToBluetooth(accumulator, (Map.Entry) entry);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
