/*
 * Carries a timed boolean to an EventVisitor in two hops. apply looks up an EventVisitor component
 * on the BleEventVisitor, and when one is found a StateEventConsumer hands it to the static visit.
 * That method's private accept then calls visitStateEvent. Lombok exposes the value as isFlag.
 */
package app.event.visit;

import app.ble.event.BleEventVisitor;

import app.protocol2.DataEntry;

import app.protocol2.TimedEvent;

import lombok.Getter;

@Getter
public final class StateEvent extends TimedEvent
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

  public static void visit (final StateEvent aEvent,
                            final EventVisitor aVisitor)
  {
    // This method is static and package-visible so that StateEventConsumer can reach the private
    // accept.
    aEvent.accept (aVisitor);
  }

  private void accept (final EventVisitor aVisitor)
  {
    aVisitor.visitStateEvent (this);
  }

  @Override
  public void apply (final BleEventVisitor aVisitor)
  {
    // If the BleEventVisitor offers no EventVisitor, the event is not delivered anywhere.
    aVisitor.find (EventVisitor.class)
             .ifPresent (new StateEventConsumer (this));
  }

  // ------------------------------------------
  //
  // Construction
  //
  // ------------------------------------------

  public StateEvent (final DataEntry aOrigin,
                     final long aTimestamp,
                     final boolean aFlag)
  {
    super (aOrigin, aTimestamp);

    // This runs only after super, since Java requires that call first, so a null origin reaches
    // TimedEvent before this throws.
    if (aOrigin == null)
    {
      throw new NullPointerException ("aOrigin is marked non-null but is null");
    }

    flag = aFlag;
  }
}
