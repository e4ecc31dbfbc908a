/*
 * Adapts a NetworkRecoveryListener to a raw Consumer: each accepted object is cast to a Map.Entry
 * and handed, with the listener, to the static switchEntry.
 */
package app.battery3;


import java.util.Map;
import java.util.function.Consumer;

public final class TableEntryConsumer implements Consumer {

    public final NetworkRecoveryListener listener;

    public TableEntryConsumer(NetworkRecoveryListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object obj) {
        // An argument that is not a Map.Entry throws ClassCastException before switchEntry runs.
        NetworkRecoveryListener.switchEntry(this.listener, (Map.Entry) obj);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
