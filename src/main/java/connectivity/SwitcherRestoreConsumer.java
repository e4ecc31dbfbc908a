/*
 * Stream consumer that passes each Network snapshot entry to SwitcherFallbackListener, which sets
 * it to Bluetooth and schedules an update.
 */
package connectivity;


import java.util.Map;
import java.util.function.Consumer;

public final class SwitcherRestoreConsumer implements java.util.function.Consumer {
  public final SwitcherFallbackListener listener;

  public SwitcherRestoreConsumer(final SwitcherFallbackListener listener) {
    this.listener = listener;
  }

  public final void accept(final Object o) {
    SwitcherFallbackListener.applyRestore(this.listener, (Map.Entry) o);
  }

  public Consumer andThen(final java.util.function.Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
