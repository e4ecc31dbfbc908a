/*
 * Carries a timed, non-empty array of Temperatures to an EventVisitor. It uses the same chain as
 * the other events: apply, then the consumer, then the static visit and the private accept, ending
 * in visitTemperatureArrayEvent. getMaximum returns the element that Temperature.compareKelvin
 * ranks highest.
 */
package app.event.visit;

import app.ble.event.BleEventVisitor;

import app.protocol2.DataEntry;

import app.protocol2.TimedEvent;

import app.reflect.Temperature;

import java.util.Arrays;

import java.util.NoSuchElementException;

import lombok.Getter;

@Getter
public class TemperatureArrayEvent extends TimedEvent
{
  // ------------------------------------------
  //
  // Instance variables
  //
  // ------------------------------------------

  private final Temperature[] values;

  // ------------------------------------------
  //
  // Main part
  //
  // ------------------------------------------

  public static void visit (final TemperatureArrayEvent aEvent,
                            final EventVisitor aVisitor)
  {
    // This method is static so that TemperatureArrayEventConsumer can reach the private accept.
    aEvent.accept (aVisitor);
  }

  private static NoSuchElementException noSuchElement ()
  {
    return new NoSuchElementException ("No value present");
  }

  private void accept (final EventVisitor aVisitor)
  {
    aVisitor.visitTemperatureArrayEvent (this);
  }

  @Override
  public void apply (final BleEventVisitor aVisitor)
  {
    aVisitor.find (EventVisitor.class).ifPresent (new TemperatureArrayEventConsumer (this));
  }

  public Temperature getMaximum ()
  {
    // Stream.max runs compareKelvin over every element. Because the constructor rejects empty
    // arrays, the orElseThrow branch cannot trigger for a constructed event.
    return Arrays.stream(values)
                        .max (Temperature::compareKelvin)
                        .orElseThrow(TemperatureArrayEvent::noSuchElement);
  }

  // ------------------------------------------
  //
  // Construction
  //
  // ------------------------------------------

  public TemperatureArrayEvent (final DataEntry aOrigin,
                                final long aTimestamp,
                                final Temperature[] aValues)
  {
    super (aOrigin, aTimestamp);

    if (aOrigin == null)
    {
      throw new NullPointerException ("aOrigin is marked non-null but is null");
    }

    // aValues is dereferenced here, so a null array throws NullPointerException, and an empty one
    // is rejected so that getMaximum always has an element.
    if (aValues.length == 0)
    {
      throw new IllegalArgumentException ("Array cannot be empty");
    }

    // The array is kept by reference, not copied. Later writes by the caller, or through
    // getValues, therefore change this event.
    values = aValues;
  }
}
