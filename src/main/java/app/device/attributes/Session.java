/*
 * Declares a closable session that notifies registered SessionListeners through onEvent, takes
 * named header values, and exposes an optional status and an optional id. The two default methods
 * forward to the add and remove registration calls.
 */
package app.device.attributes;

import java.util.Optional;

public interface Session
{
  void addSessionListener (final SessionListener aSessionListener);

  void removeSessionListener (final SessionListener aSessionListener);

  void setHeader(String aName, String aValue);

  void close ();

  boolean isOpen ();

  Optional getOptionalStatus ();

  Optional getOptionalId ();

  // Callers' other names for the calls above.

  default void addListener2 (final SessionListener aSessionListener)
  {
    addSessionListener (aSessionListener);
  }

  default void removeListener2 (final SessionListener aSessionListener)
  {
    removeSessionListener (aSessionListener);
  }

  interface SessionListener
  {
    void onEvent ();
  }
}
