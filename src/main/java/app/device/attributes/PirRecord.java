/*
 * Keeps three attributes in a HashMap: a SignalStrength at id 1, an int at id 2 and a long at id
 * 3. Ids are scoped to each record class, so 3 is a long here while ExtendedRecord treats it as an
 * int, and setInt(3, x) on this class throws IllegalArgumentException. Getters throw
 * IllegalStateException for a valid id that has no value, and other types fall back to
 * AbstractAttributes. merge copies another PirRecord's entries over these, accept dispatches to
 * visitPir, and toString lists the stored keys.
 */
package app.device.attributes;

import app.reflect.SignalStrength;

import java.util.stream.Collectors;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PirRecord
  extends AbstractAttributes
  implements Mergeable
{
  // ------------------------------------------
  //
  // Instance variables
  //
  // ------------------------------------------

  private final Map attributes = new HashMap ();

  /**
   * Also true for id 1 stored with a null SignalStrength, where getRecord then throws
   * IllegalStateException.
   */
  @Override
  public boolean hasAttribute (int aId)
  {
    return attributes.containsKey (aId);
  }

  // ------------------------------------------
  //
  // Accessors
  //
  // ------------------------------------------

  @Override
  public int getInt (int aId)
  {
    switch (aId)
    {
      case 2:
        final Object value = attributes.get (aId);

        if (value == null)
        {
          throw new IllegalStateException ("Missing attribute: " + aId);
        }

        return (int) value;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public long getLong (int aId)
  {
    switch (aId)
    {
      case 3:
        final Object value = attributes.get (aId);

        if (value == null)
        {
          throw new IllegalStateException ("Missing attribute: " + aId);
        }

        // Unboxes the Long produced when setLong autoboxes its argument.
        return (long) value;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public SignalStrength getRecord (int aId)
  {
    switch (aId)
    {
      case 1:
        final Object value = attributes.get (aId);

        if (value == null)
        {
          throw new IllegalStateException ("Missing attribute: " + aId);
        }

        return (SignalStrength) value;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public Set getKeys ()
  {
    // This is a live view of the map's keys, not a copy, and toString streams it.
    return attributes.keySet ();
  }

  // ------------------------------------------
  //
  // Visitor
  //
  // ------------------------------------------

  @Override
  public void accept (RecordVisitor aVisitor)
  {
    aVisitor.visitPir (this);
  }

  // ------------------------------------------
  //
  // Mutators
  //
  // ------------------------------------------

  @Override
  public void setInt (int aId, int aValue)
  {
    switch (aId)
    {
      case 2:
        attributes.put (aId, aValue);

        break;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public void setLong (int aId, long aValue)
  {
    switch (aId)
    {
      case 3:
        attributes.put (aId, aValue);

        break;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public void setRecord (int aId, SignalStrength aValue)
  {
    switch (aId)
    {
      case 1:
        attributes.put (aId, aValue);

        break;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  // ------------------------------------------
  //
  // Methods
  //
  // ------------------------------------------

  @Override
  public String toString ()
  {
    // Each key passes through AttributeNameFormatter, and the results are joined with commas
    // inside "Pir [" and "]", so an empty record prints "Pir []". The raw Set makes the stream
    // untyped, which is why the collected result is cast to String.
    return (String) (getKeys ()).stream()
              .map (new AttributeNameFormatter ())
              .collect (Collectors.joining (",", "Pir [", "]"));
  }

  @Override
  public void merge (final Mergeable aInput)
  {
    // Throws ClassCastException for any Mergeable that is not a PirRecord.
    final PirRecord record = (PirRecord) aInput;

    // Input values replace ones with the same id, ids held only here survive, and the input is
    // left unchanged.
    attributes.putAll (record.attributes);
  }
}
