package app.device3;

import app.fenvivio.BatteriesGroupEntity;
import app.fenvivio.BatteryEntity;
import app.fenvivio.ZalrevelPirDeviceEntity;
import app.fenvivio.MoonraysGroupEntity;
import app.fenvivio.SmartSwitcherDeviceEntity;
import app.fenvivio.VisitableDevice;
import app.fenvivio.VoltmeterDevice;

import java.util.Collection;

import presenter.PageView;

/**
 * Edit page with status rows per device kind; each set...Enabled call toggles the row for one
 * entity.
 */
public interface DeviceEditView extends PageView {
  void onUpdateFenviVio(Collection devices);

  void showDeviceChoices(Collection devices, boolean isRemovable);

  /**
   * Receives the whole DevicesViewState at once; the other calls update single rows.
   */
  void showViewState(DevicesViewState viewState);

  void showAlertDialog(BatteriesGroupEntity viewState);

  void showAlertChoice(BatteriesGroupEntity entity);

  void showBatteryChoice(MoonraysGroupEntity entity);

  void showBatterySelected(MoonraysGroupEntity entity);

  void showBatteryStatus(VoltmeterDevice entity);

  void showButtonStatus(VisitableDevice entity);

  void showConnectionStatus(BatteryEntity entity);

  void showCountdownDuration(ZalrevelPirDeviceEntity entity);

  void setConnectionEnabled(BatteryEntity entity, boolean isEnabled);

  void setCountdownEnabled(ZalrevelPirDeviceEntity entity, boolean isEnabled);

  void setGroupEnabled(SmartSwitcherDeviceEntity entity, boolean isEnabled);

  void setStateEnabled(VoltmeterDevice entity, boolean isEnabled);

  void setButtonEnabled(VisitableDevice entity, boolean isEnabled);

  void showGroupChoice(SmartSwitcherDeviceEntity entity);

  void showPeldevikRow(String str, String str2, boolean z, int i);
}
