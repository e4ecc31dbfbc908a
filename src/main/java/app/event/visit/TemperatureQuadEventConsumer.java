/*
 * Wraps one TemperatureQuadEvent as the raw Consumer that ifPresent takes. accept casts its
 * argument to EventVisitor, throwing ClassCastException otherwise, and visits the event.
 */
package app.event.visit;

import java.util.function.Consumer;

public final class TemperatureQuadEventConsumer implements Consumer
{
  public final TemperatureQuadEvent event;

  @Override
  public final void accept (Object value)
  {
    TemperatureQuadEvent.visit (event, (EventVisitor) value);
  }

  public TemperatureQuadEventConsumer (final TemperatureQuadEvent aEvent)
  {
    event = aEvent;
  }
}
