/*
 * Gives every record class in this package a default of refusal: each typed accessor it overrides
 * throws an UnsupportedOperationException naming the id and the runtime class. A subclass
 * therefore overrides only the getter and setter pairs for the types it really stores. The int,
 * SignalStrength, key-set and hasAttribute members of Attributes are not implemented here, so each
 * concrete subclass must supply them. The constructor is package-private, so only classes in
 * app.device.attributes can extend it.
 */
package app.device.attributes;

import app.reflect.Temperature;

import java.time.Duration;
import java.time.LocalTime;

import java.util.Locale;

abstract public class AbstractAttributes
  implements Attributes
{
  /**
   * Returns the exception rather than throwing it, so callers write throw missingAttribute(aId)
   * and non-void accessors compile without a return value. getClass reports the concrete subclass,
   * so getBoolean(5) on an ExtendedRecord gives "Attribute 5 of given type does not exist in
   * ExtendedRecord". Locale.ROOT keeps the %d digits independent of the device locale.
   */
  private RuntimeException missingAttribute (final int aId)
  {
    return new UnsupportedOperationException
    (
      String.format
      (
        Locale.ROOT,
        "Attribute %d of given type does not exist in %s",
        aId,
        getClass ().getSimpleName ()
      )
    );
  }

  @Override
  public void setBoolean (final int aId,
                          final boolean aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public boolean getBoolean (final int aId)
  {
    throw missingAttribute (aId);
  }

  @Override
  public void setDuration (final int aId, final Duration aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public Duration getDuration (final int aId)
  {
    throw missingAttribute (aId);
  }

  @Override
  public void setInteger (final int aId, final Integer aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public Integer getInteger (final int aId)
  {
    throw missingAttribute (aId);
  }

  @Override
  public void setIntArray (final int aId, final int[] aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public int[] getIntArray (final int aId)
  {
    throw missingAttribute (aId);
  }

  @Override
  public void setLong (final int aId, final long aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public long getLong (final int aId)
  {
    throw missingAttribute (aId);
  }

  @Override
  public void setString (final int aId, final String aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public String getString (final int aId)
  {
    throw missingAttribute (aId);
  }

  @Override
  public void setText (final int aId, final String aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public String getText (final int aId)
  {
    throw missingAttribute (aId);
  }

  @Override
  public void setLocalTime (final int aId, final LocalTime aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public LocalTime getLocalTime (final int aId)
  {
    throw missingAttribute (aId);
  }

  /**
   * setReadingValue and setReading are separate defaults, so a subclass that overrides one of them
   * still throws from the other.
   */
  @Override
  public void setReadingValue (final int aId, Temperature aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public Temperature getReadingValue (final int aId)
  {
    throw missingAttribute (aId);
  }

  @Override
  public void setReading (final int aId, Temperature aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public Temperature getReading (final int aId)
  {
    throw missingAttribute (aId);
  }

  @Override
  public void setReadings (final int aId, Temperature[] aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public Temperature[] getReadings (final int aId)
  {
    throw missingAttribute (aId);
  }

  @Override
  public void setTimeout (final int aId, Duration aValue)
  {
    throw missingAttribute (aId);
  }

  @Override
  public Duration getTimeout (final int aId)
  {
    throw missingAttribute (aId);
  }

  AbstractAttributes ()
  {
  }
}
