/*
 * Declares a timer that reports whether it is running, notifies TimerListeners through onTick,
 * exposes an optional next deadline and accepts a flag.
 */
package app.device.attributes;

import java.util.Optional;

public interface Timer
{
  boolean isRunning2 ();

  void removeListener (final TimerListener aTimerListener);

  void addListener (final TimerListener aTimerListener);

  Optional getNextDeadline ();

  void setFlag (final boolean aFlag);

  interface TimerListener
  {
    void onTick ();
  }
}
