/*
 * Declares a typed key-value record addressed by int ids. Each value type has a setter and getter
 * pair, and getKeys and hasAttribute report what is stored. The default put methods and getTime
 * forward to the matching setter or to getLocalTime, so implementations override only the set and
 * get forms. Which ids each type accepts, and what a wrong id does, is left to the implementing
 * class.
 */
package app.device.attributes;

import app.reflect.SignalStrength;

import app.reflect.Temperature;

import java.time.Duration;
import java.time.LocalTime;

import java.util.Set;

public interface Attributes
{
  void setBoolean (int aId, final boolean aValue);

  boolean getBoolean (int aId);

  void setDuration (int aId, final Duration aValue);

  Duration getDuration (int aId);

  /**
   * setInt and getInt take the primitive, while setInteger and getInteger take the boxed form and
   * so can carry null. The two pairs are independent, so an implementation may support one without
   * the other.
   */
  void setInt (int aId, int aValue);

  int getInt (int aId);

  void setInteger (int aId, final Integer aValue);

  Integer getInteger (int aId);

  void setIntArray (int aId, int[] aValue);

  int[] getIntArray (int aId);

  void setLong (int aId, long aValue);

  long getLong (int aId);

  void setString (int aId, String aValue);

  String getString (int aId);

  void setText (int aId, String aValue);

  String getText (int aId);

  void setLocalTime (int aId, final LocalTime aValue);

  LocalTime getLocalTime (int aId);

  void setReadingValue (int aId, Temperature aValue);

  Temperature getReadingValue (int aId);

  void setReading (int aId, Temperature aValue);

  Temperature getReading (int aId);

  void setReadings (int aId, Temperature[] aValue);

  Temperature[] getReadings (int aId);

  void setRecord (int aId, SignalStrength aValue);

  SignalStrength getRecord (int aId);

  void setTimeout (int aId, Duration aValue);

  Duration getTimeout (int aId);

  /**
   * Ids ({@linkplain Integer}) of the stored attributes
   * @return  {@linkplain Set}
   */
  Set getKeys ();

  boolean hasAttribute (int aId);

  // The names the attribute data accumulator writes and reads the record under.

  default void putLong (int aId, long aValue) { setLong (aId, aValue); }

  default void putBoolean (int aId, boolean aValue) { setBoolean (aId, aValue); }

  default void putDuration (int aId, Duration aValue) { setDuration (aId, aValue); }

  default void putString (int aId, String aValue) { setString (aId, aValue); }

  default void putText (int aId, String aValue) { setText (aId, aValue); }

  default void putInt (int aId, int aValue) { setInt (aId, aValue); }

  default void putInteger (int aId, Integer aValue) { setInteger (aId, aValue); }

  default void putIntArray (int aId, int[] aValue) { setIntArray (aId, aValue); }

  /**
   * The one read alias among the defaults; it returns or throws exactly what getLocalTime does.
   */
  default LocalTime getTime (int aId) { return getLocalTime (aId); }

  default void putTime (int aId, LocalTime aValue) { setLocalTime (aId, aValue); }
}
