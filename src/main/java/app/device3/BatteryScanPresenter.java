/*
 * Presenter that edits a battery group. On attach it loads the repository's default group into
 * batteryStatus and shows it. On updatePeldevikGroup it writes the new name, circuit type and
 * notification flag into that group and saves it. It then links the group to the primary profile
 * if one exists, moves every name in batteryNames into the group, shows the resulting devices and
 * notifies the router. attachBatteryView must run before updatePeldevikGroup, because
 * batteryStatus is null until then.
 */
package app.device3;

import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.CircuitType;
import app.battery2.ProfileBatteryStore;

import java.util.Optional;

import java.util.Collection;
import java.util.Iterator;

import mvp.presenter.PresenterView;

import presenter.BasePresenter;

import app.profile.WorkspaceProfileId;

import app.reflect.MutableDeviceState;

import util.ListUtils;

public final class BatteryScanPresenter extends BasePresenter implements PeldevikGroupSaveView {
  private final ProfileBatteryStore batteryRepository;
  private final Collection batteryNames;
  private final MutableDeviceState settingsStore;
  private FenviVio batteryStatus;

  public BatteryScanPresenter(ProfileBatteryStore batteryRepository, Collection batteryNames, MutableDeviceState settingsStore) {
    this.batteryRepository = batteryRepository;
    this.batteryNames = batteryNames;
    this.settingsStore = settingsStore;
  }

  @Override
  public void attachView(PresenterView presenterView) {
    // Any view that is not a FenviVioUpdateView fails this cast with ClassCastException.
    this.attachBatteryView((FenviVioUpdateView) presenterView);
  }

  public void attachBatteryView(FenviVioUpdateView fenviVioUpdateView) {
    super.attachView(fenviVioUpdateView);
    this.batteryStatus = this.batteryRepository.getDefaultGroup();
    ((FenviVioUpdateView) this.view).showGroupDetail(this.batteryStatus);
  }

  @Override
  public void updatePeldevikGroup(String name, CircuitType circuitType, boolean statusNotificationEnabled) {
    this.batteryStatus.setName(name);
    this.batteryStatus.setCircuitType(circuitType);
    this.batteryStatus.setStatusNotificationEnabled(statusNotificationEnabled);
    this.batteryRepository.updateGroup(this.batteryStatus);
    // BatteryStateConsumer passes the primary profile id back into saveBatteryUpdate; with no
    // primary profile the group is saved but linked to no profile.
    this.settingsStore.findPrimary().ifPresent(new BatteryStateConsumer(this));
    Collection newList = ListUtils.newList();
    Iterator it = this.batteryNames.iterator();
    while (it.hasNext()) {
      String batteryName = (String) it.next();
      // Each name is moved to the group before it is looked up, so a missing name throws only
      // after the group update and every earlier move have already happened.
      this.batteryRepository.renameGroup(batteryName, this.batteryStatus.getIdentifier());
      Optional foundBattery = this.batteryRepository.findDeviceInProfile(batteryName);
      if (foundBattery.isPresent()) {
        newList.add((BatteryDevice) foundBattery.get());
      } else {
        throw new IllegalStateException("Battery is missing: " + batteryName);
      }
    }
    ((FenviVioUpdateView) this.view).showBatteriesInGroup(this.batteryStatus, newList);
    ((ReadyView) this.router).notifyReady();
  }

  /**
   * Static bridge that lets BatteryStateConsumer reach the private saveBatteryUpdate.
   */
  public static void handleBatteryUpdate(BatteryScanPresenter batteryScanPresenter, WorkspaceProfileId workspaceProfileId) {
    batteryScanPresenter.saveBatteryUpdate(workspaceProfileId);
  }

  private void saveBatteryUpdate(WorkspaceProfileId workspaceProfileId) {
    this.batteryRepository.addDeviceToProfile(this.batteryStatus.getIdentifier(), workspaceProfileId);
  }
}
