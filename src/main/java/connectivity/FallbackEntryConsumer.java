/*
 * Stream consumer that passes each snapshot map entry to NetworkFallbackListener, which switches
 * it to Bluetooth and schedules an update. Each entry must map a String id to a builder.
 */
package connectivity;


import java.util.Map;
import java.util.function.Consumer;

public final class FallbackEntryConsumer implements java.util.function.Consumer {
  public final NetworkFallbackListener listener;

  public FallbackEntryConsumer(final NetworkFallbackListener listener) {
    this.listener = listener;
  }

  public final void accept(final Object o) {
    NetworkFallbackListener.applyFallback(this.listener, (Map.Entry) o);
  }

  public Consumer andThen(final java.util.function.Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
