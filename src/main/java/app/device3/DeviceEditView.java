/*
 * Page view contract that a presenter drives to edit devices. It receives device collections, a
 * full DevicesViewState to render, a settings screen for each entity type, and enable toggles
 * paired with BatteryEntity, ZalrevelPirDeviceEntity, SmartSwitcherDeviceEntity, VoltmeterDevice
 * and VisitableDevice.
 */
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

public interface DeviceEditView extends PageView {
  void onDeviceDetails(Collection devices);

  /**
   * The flag travels with the collection, so one value applies to the whole list.
   */
  void showSelectableDevices(Collection devices, boolean isRemovable);

  /**
   * Receives the whole state at once, and the view reads its getters instead of receiving separate
   * calls.
   */
  void render(DevicesViewState viewState);

  void showAlertDialog(BatteriesGroupEntity viewState);

  void showBatteriesGroupSettings(BatteriesGroupEntity entity);

  void showMoonraysGroupSettings(MoonraysGroupEntity entity);

  void showBatterySelected(MoonraysGroupEntity entity);

  void showVoltmeterSettings(VoltmeterDevice entity);

  void showPeldevikSettings(VisitableDevice entity);

  void showBatterySettings(BatteryEntity entity);

  void showPirSettings(ZalrevelPirDeviceEntity entity);

  void setConnectionEnabled(BatteryEntity entity, boolean isEnabled);

  void setIntervalEnabled(ZalrevelPirDeviceEntity entity, boolean isEnabled);

  void setGroupEnabled(SmartSwitcherDeviceEntity entity, boolean isEnabled);

  void setStateEnabled(VoltmeterDevice entity, boolean isEnabled);

  void setModeEnabled(VisitableDevice entity, boolean isEnabled);

  void showSwitcherSettings(SmartSwitcherDeviceEntity entity);

  void showPeldevikRow(String str, String str2, boolean z, int i);
}
