/*
 * Carries four timed Temperature readings to an EventVisitor. apply looks up an EventVisitor
 * component, and if one is present a TemperatureQuadEventConsumer calls the static visit, which
 * reaches the private accept and then visitTemperatureQuadEvent. Lombok generates getFirst through
 * getFourth.
 */
package app.event.visit;

import app.ble.event.BleEventVisitor;

import app.protocol2.DataEntry;

import app.protocol2.TimedEvent;

import app.reflect.Temperature;

import lombok.Getter;

@Getter
public final class TemperatureQuadEvent extends TimedEvent
{
  // ---------------------------------------
  //
  // Instance variables
  //
  // ---------------------------------------

  @SuppressWarnings("all")
  private final Temperature first;

  @SuppressWarnings("all")
  private final Temperature second;

  @SuppressWarnings("all")
  private final Temperature third;

  @SuppressWarnings("all")
  private final Temperature fourth;

  // ---------------------------------------
  //
  // Main part
  //
  // ---------------------------------------

  public static void visit (final TemperatureQuadEvent aEvent,
                            final EventVisitor aVisitor)
  {
    // This method is static so that the consumer class can reach the private accept.
    aEvent.accept (aVisitor);
  }

  private void accept (final EventVisitor aVisitor)
  {
    aVisitor.visitTemperatureQuadEvent (this);
  }

  @Override
  public void apply (final BleEventVisitor aVisitor)
  {
    // Nothing is visited when the BleEventVisitor holds no EventVisitor.
    aVisitor.find (EventVisitor.class).ifPresent (new TemperatureQuadEventConsumer (this));
  }

  // ---------------------------------------
  //
  // Construction
  //
  // ---------------------------------------

  public TemperatureQuadEvent (final DataEntry aOrigin,
                               long aTimestamp,
                               final Temperature aFirst,
                               final Temperature aSecond,
                               final Temperature aThird,
                               final Temperature aFourth)
  {
    // No argument is checked here: the origin goes to TimedEvent and the four readings are stored
    // as given, nulls included.
    super (aOrigin, aTimestamp);

    first = aFirst;
    second = aSecond;
    third = aThird;
    fourth = aFourth;
  }
}
