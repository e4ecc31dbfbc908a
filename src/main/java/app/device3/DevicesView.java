/*
 * Callback contract for a device overview screen. It covers loading, error and empty states;
 * title, subtitle, status, notice and button text; counts and summaries; and one show method for
 * each entity kind, some taking raw collections and others a single entity. Every method returns
 * void, so data flows only one way, into the implementation.
 */
package app.device3;

import app.fenvivio.BatteriesGroupEntity;
import app.fenvivio.BatteryEntity;
import app.fenvivio.Device;
import app.fenvivio.ZalrevelPirDeviceEntity;
import app.fenvivio.MoonraysGroupEntity;
import app.fenvivio.SmartSwitcherDeviceEntity;
import app.fenvivio.VisitableDevice;
import app.fenvivio.VoltmeterDevice;

import java.util.Collection;

import mvp.presenter.Presenter;

public interface DevicesView extends Presenter {
  /**
   * Carries only a message string, with no exception or code.
   */
  void onError(String str);

  void onLoading();

  void showAlerts(BatteriesGroupEntity batteryEntity);

  void showAvailableDevices(BatteriesGroupEntity batteryEntity);

  /**
   * Raw Collection parameters here and below carry no element type, so callers and implementations
   * must agree on the contents.
   */
  void showBatteries(Collection show);

  void showBatteryConnection(BatteryEntity batteryEntity);

  void showBatteryDevice(VoltmeterDevice sensorEntity);

  void showBatteryMode(VisitableDevice peldevikController);

  void showBatteryStatus(Device batteryDeviceEntity);

  void showButton(String text);

  void showButtonChoice(MoonraysGroupEntity peldevikEntity);

  void showButtonChoices(Collection choices);

  void showCount(String title, int length);

  void showCountdownDuration(ZalrevelPirDeviceEntity listenerEntity);

  void showDeviceEmailAlertService(BatteriesGroupEntity batteryEntity);

  void showDeviceName(String name);

  void showDeviceStatus(VoltmeterDevice sensorEntity);

  void showEmptyView();

  void showGroup(MoonraysGroupEntity peldevikEntity);

  void showGroupDevices(Collection devices);

  void showGroups(SmartSwitcherDeviceEntity boostEntity);

  void showGroupsCard(Collection boosts);

  /**
   * Takes a text value, a length and a checked state together in one call.
   */
  void showGroupsSummary(String value, int length, boolean checked);

  void showInstalledCountdown(ZalrevelPirDeviceEntity listenerEntity);

  void showInternetConnection(BatteryEntity batteryEntity);

  void showMoonrays(Collection show);

  void showNotice(String text);

  void showPirHeader(String header);

  void showReAuthorizePeldevikChoice(MoonraysGroupEntity peldevikEntity);

  void showRegisteredMoonrays(Collection devices);

  void showSelectedButton(VisitableDevice peldevikController);

  void showSelectedGroup(SmartSwitcherDeviceEntity boostEntity);

  void showStatus(String text);

  void showSubtitle(String subtitle);

  void showTitle(String title);
}
