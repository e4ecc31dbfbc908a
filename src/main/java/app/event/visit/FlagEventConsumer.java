/*
 * Adapts one FlagEvent to the raw Consumer that ifPresent takes. accept casts its argument to
 * EventVisitor, throwing ClassCastException for anything else, and then visits the event.
 */
package app.event.visit;

import java.util.function.Consumer;

public final class FlagEventConsumer implements Consumer
{
  public final FlagEvent event;

  @Override
  public final void accept (Object value)
  {
    FlagEvent.visit (event, (EventVisitor) value);
  }

  public FlagEventConsumer (final FlagEvent aEvent)
  {
    event = aEvent;
  }
}
