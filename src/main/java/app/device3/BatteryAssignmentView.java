/*
 * View receiving the filtered batteries to list, then the group and battery after assignment.
 */
package app.device3;

import app.battery2.BatteryDevice;
import app.battery2.FenviVio;

import java.util.Collection;

import presenter.PageView;

public interface BatteryAssignmentView extends PageView {
  void showBatteryAssigned(FenviVio group, BatteryDevice result);

  void showEligibleBatteries(Collection<BatteryDevice> bridges);
}
