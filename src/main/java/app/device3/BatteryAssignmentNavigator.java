/*
 * View contract redeclaring finish(), called after a battery is assigned.
 */
package app.device3;

import presenter.ViewContract;

public interface BatteryAssignmentNavigator extends ViewContract {
  @Override
  void finish();
}
