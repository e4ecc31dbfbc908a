/*
 * State contract with three argument-less lifecycle callbacks: ready, stopped and paused.
 */
package app.device3;

import presenter.StateContract;

public interface BatteryLifecycleView extends StateContract {

   void onReady();

   void onStopped();

   void onPaused();
}
