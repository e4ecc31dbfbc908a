/*
 * Describes a polling controller that exposes its current PollingRange, notifies StatusListeners
 * when the range changes, and hands out a future. PollingBroadcastReceiver checks that future
 * before it does any work. PollingRange is an immutable value with three shapes built by static
 * factories.
 */
package com.gallarex.btbattery.services;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.util.concurrent.ListenableFuture;

public interface PollingController {

   void addListener(StatusListener listener);

   void removeListener(StatusListener listener);

   PollingRange getState();

   ListenableFuture getFuture();

   interface StatusListener {

      void onStateChanged(PollingRange state);
   }

   final class PollingRange {

      /**
       * For ofRange only bounded is true, for ofAll only all is true, and for ofNone neither is
       * true. min and max carry meaning only when bounded is true, since the other two shapes hold
       * 0 and 0.
       */
      public final boolean bounded;
      public final boolean all;
      public final int min, max;

      public static PollingRange ofRange(int min, int max) {
         // Equal bounds are allowed; min greater than max throws IllegalArgumentException.
         checkArgument(min <= max);
         return new PollingRange(true, false, min, max);
      }

      public static PollingRange ofAll() {
         return new PollingRange(false, true, 0, 0);
      }

      public static PollingRange ofNone() {
         return new PollingRange(false, false, 0, 0);
      }

      private PollingRange(boolean bounded, boolean all, int min, int max) {
         this.bounded = bounded;
         this.all = all;
         this.min = min;
         this.max = max;
      }
   }
}
