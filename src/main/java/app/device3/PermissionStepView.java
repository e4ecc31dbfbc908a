/*
 * Page view contract for showing, hiding or setting a battery step's state.
 */
package app.device3;

import presenter.PageView;

public interface PermissionStepView extends PageView {
  void hideBatteryStep();

  void showBatteryStep();

  void showStep(BatteryViewState batteryViewState);
}
