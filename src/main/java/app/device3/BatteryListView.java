/*
 * View contract that can finish or be given a collection of battery names to display.
 */
package app.device3;

import presenter.ViewContract;

import java.util.Collection;

public interface BatteryListView extends ViewContract {

   @Override
   void finish();

   void showBatteries(Collection<String> collection);
}
