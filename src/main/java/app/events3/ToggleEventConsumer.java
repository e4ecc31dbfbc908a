/*
 * Adapts a ToggleEvent to a raw Consumer: each accepted object is cast to EventVisitor, so any
 * other type throws ClassCastException.
 */
package app.events3;


import java.util.function.Consumer;

public final class ToggleEventConsumer implements Consumer {
  public final ToggleEvent event;

  public ToggleEventConsumer(ToggleEvent toggleEvent) {
    this.event = toggleEvent;
  }

  @Override
  public final void accept(Object obj) {
    ToggleEvent.dispatch(this.event, (EventVisitor) obj);
  }

  public Consumer andThen(Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
