/*
 * Wraps one StateEvent as the raw Consumer that ifPresent takes. accept casts its argument to
 * EventVisitor, throwing ClassCastException otherwise, and visits the event.
 */
package app.event.visit;

import java.util.function.Consumer;

public final class StateEventConsumer implements Consumer
{
  public final StateEvent event;

  @Override
  public final void accept (Object value)
  {
    StateEvent.visit (event, (EventVisitor) value);
  }

  public StateEventConsumer (final StateEvent aEvent)
  {
    event = aEvent;
  }
}
