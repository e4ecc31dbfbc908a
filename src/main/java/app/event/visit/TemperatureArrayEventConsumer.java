/*
 * Wraps one TemperatureArrayEvent as the raw Consumer that ifPresent takes. accept casts its
 * argument to EventVisitor, throwing ClassCastException otherwise, and visits the event.
 */
package app.event.visit;

import java.util.function.Consumer;

public final class TemperatureArrayEventConsumer implements Consumer
{
  public final TemperatureArrayEvent event;

  @Override
  public final void accept (Object value)
  {
    TemperatureArrayEvent.visit (event, (EventVisitor) value);
  }

  public TemperatureArrayEventConsumer (final TemperatureArrayEvent aEvent)
  {
    event = aEvent;
  }
}
