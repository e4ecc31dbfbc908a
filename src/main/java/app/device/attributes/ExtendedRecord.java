/*
 * Stores a fixed set of ids in one HashMap, with each id tied to one value type: a SignalStrength
 * at 1, ints at 2 to 5, 7, 9 to 15 and 18 to 20, a Temperature at 6, a long at 8, Durations at 16
 * and 17, a String at 21 and text at 22. Each overridden accessor switches on the id and throws
 * IllegalArgumentException for ids outside its type's list. Types that are not overridden fall
 * back to AbstractAttributes and throw UnsupportedOperationException. merge folds another
 * ExtendedRecord's entries into this one, and accept routes the record to
 * RecordVisitor.visitExtended.
 */
package app.device.attributes;

import app.reflect.SignalStrength;

import app.reflect.Temperature;

import java.time.Duration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExtendedRecord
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
   * Keys are autoboxed to Integer both when stored and when looked up, so they match. A setter
   * given null still creates the key, so this returns true even where the typed getter then
   * reports the attribute as missing.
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
  public Temperature getReading (int aId)
  {
    // Id 6 is written by setReadingValue and setReading and read here. getReadingValue falls
    // through to the throwing default.
    switch (aId)
    {
      case 6:
        final Object value = attributes.get (aId);

        // A present key with a null value also ends up here. The id is valid but holds nothing,
        // hence IllegalStateException rather than the IllegalArgumentException used for foreign
        // ids.
        if (value == null)
        {
          throw new IllegalStateException ("Missing attribute: " + aId);
        }

        return (Temperature) value;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  /**
   * Routes through setReadingValue, so both setter names write id 6 and share its id check.
   */
  @Override
  public void setReading (int aId, Temperature aValue)
  {
    setReadingValue (aId, aValue);
  }

  @Override
  public String getText (int aId)
  {
    switch (aId)
    {
      case 22:
        final Object value = attributes.get (aId);

        // Unlike the other getters here, a missing or null text yields null instead of an
        // exception, so callers must handle null.
        if (value == null)
        {
          return null;
        }

        return (String) value;
      default:
      throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public int getInt (final int aId)
  {
    switch (aId)
    {
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 18:
      case 19:
      case 20:
        // This case list must stay identical to the one in setInt; otherwise an id accepted by
        // only one of them could be written but never read, or read but never written.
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
      case 8:
        final Object value = attributes.get (aId);

        if (value == null)
        {
          throw new IllegalStateException ("Missing attribute: " + aId);
        }

        // Unboxes the Long that setLong's autoboxing stored; merge copies only from another
        // ExtendedRecord, which is bound by the same setters.
        return (long) value;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public String getString (int aId)
  {
    switch (aId)
    {
      case 21:
        final Object value = attributes.get (aId);

        if (value == null)
        {
          throw new IllegalStateException ("Missing attribute: " + aId);
        }

        return (String) value;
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
    // Returns the HashMap's live key view rather than a copy. Later sets and merges show through
    // it, and removing a key from it removes the attribute.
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
    aVisitor.visitExtended (this);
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
      case 3:
      case 4:
      case 5:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 18:
      case 19:
      case 20:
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
      case 8:
        attributes.put (aId, aValue);

        break;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public void setText (int aId, String aText)
  {
    switch (aId)
    {
      case 22:
        // Null is stored as given; getText then returns null for it while hasAttribute reports
        // true.
        attributes.put (aId, aText);

        break;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public void setReadingValue (int aId, Temperature aValue)
  {
    switch (aId)
    {
      case 6:
        attributes.put (aId, aValue);

        break;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public void setString (int aId, String aValue)
  {
    switch (aId)
    {
      case 21:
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


  @Override
  public Duration getDuration (int aId)
  {
    switch (aId)
    {
      case 16:
      case 17:
        final Object value = attributes.get (aId);

        if (value == null)
        {
          throw new IllegalStateException ("Missing attribute: " + aId);
        }

        return (Duration) value;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public void setDuration (int aId, Duration aValue)
  {
    switch (aId)
    {
      case 16:
      case 17:
        attributes.put (aId, aValue);

        break;
      default:
        throw new IllegalArgumentException ("Unexpected attribute: " + aId);
    }
  }

  @Override
  public void merge (final Mergeable aInput)
  {
    // Throws ClassCastException for any other Mergeable, such as a PirRecord, so merging works
    // only between records of this class.
    final ExtendedRecord record = (ExtendedRecord) aInput;

    // Entries from the input overwrite equal ids, and ids held only here are kept; for example
    // {2=5, 8=10} merged with {2=7} becomes {2=7, 8=10}. The input record is left unchanged.
    attributes.putAll (record.attributes);
  }
}
