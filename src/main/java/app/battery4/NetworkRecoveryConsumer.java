/*
 * Adapts NetworkRecoveryListener.reconnectEntry to a Consumer for the listener's stream over
 * battery readings. Each accepted object must be a Map.Entry from logical id to SourceReading, or
 * the cast fails.
 */
package app.battery4;


import java.util.Map;
import java.util.function.Consumer;

public final class NetworkRecoveryConsumer implements Consumer
{
    public final NetworkRecoveryListener listener;

    public NetworkRecoveryConsumer(final NetworkRecoveryListener networkRecoveryListener)
    {
        this.listener = networkRecoveryListener;
    }

    @Override
    public final void accept(final Object o)
    {
        NetworkRecoveryListener.reconnectEntry(this.listener, (Map.Entry) o);
    }

    public Consumer andThen(final Consumer consumer)
    {
        return Consumer.super.andThen(consumer);
    }
}
