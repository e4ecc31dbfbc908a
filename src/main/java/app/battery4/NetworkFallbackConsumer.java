/*
 * Adapts NetworkFallbackListener.disconnectEntry to a Consumer for the listener's stream over
 * battery readings. Each accepted object must be a Map.Entry from logical id to SourceReading, or
 * the cast fails.
 */
package app.battery4;


import java.util.Map;
import java.util.function.Consumer;

public final class NetworkFallbackConsumer implements Consumer
{
    public final NetworkFallbackListener listener;

    public NetworkFallbackConsumer(final NetworkFallbackListener networkFallbackListener)
    {
        this.listener = networkFallbackListener;
    }

    @Override
    public final void accept(final Object o)
    {
        NetworkFallbackListener.disconnectEntry(listener, (Map.Entry) o);
    }

    public Consumer andThen(final Consumer consumer)
    {
        return Consumer.super.andThen(consumer);
    }
}
