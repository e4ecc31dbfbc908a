/*
 * Carries a timed boolean and delivers it to an EventVisitor by double dispatch. apply asks the
 * BleEventVisitor for an EventVisitor component. If one is present, a FlagEventConsumer passes it
 * to the static visit, which calls the private accept, which calls visitFlagEvent. Lombok's
 * @Getter exposes the value as isFlag.
 */
package app.event.visit;

import app.ble.event.BleEventVisitor;

import app.protocol2.DataEntry;

import app.protocol2.TimedEvent;

import lombok.Getter;

@Getter
public final class FlagEvent extends TimedEvent
{
  // ------------------------------------------
  //
  // Instance variables
  //
  // ------------------------------------------

  @SuppressWarnings("all")
  private final boolean flag;

  // ------------------------------------------
  //
  // Main part
  //
  // ------------------------------------------

  public static void visit (final FlagEvent aEvent,
                            final EventVisitor aVisitor)
  {
    // This static entry exists because accept is private; it lets FlagEventConsumer, a separate
    // class, reach it.
    aEvent.accept (aVisitor);
  }

  private void accept (final EventVisitor aVisitor)
  {
    aVisitor.visitFlagEvent (this);
  }

  @Override
  public void apply (final BleEventVisitor aVisitor)
  {
    // When find yields no EventVisitor, ifPresent skips the consumer and nothing is visited.
    aVisitor.find (EventVisitor.class)
             .ifPresent (new FlagEventConsumer (this));
  }

  // ------------------------------------------
  //
  // Construction
  //
  // ------------------------------------------

  public FlagEvent (final DataEntry aOrigin,
                    final long aTimestamp,
                    final boolean aFlag)
  {
    super (aOrigin, aTimestamp);

    // The check comes after super because Java requires that call first, so TimedEvent has already
    // received a null origin when this throws.
    if (aOrigin == null)
    {
      throw new NullPointerException ("aOrigin is marked non-null but is null");
    }

    flag = aFlag;
  }
}
