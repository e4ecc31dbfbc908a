/*
 * Filters batteries and assigns one of them to a fixed group name. Attaching a view loads every
 * entry from the battery store, keeps the ones that pass the hub check and shows them. Assigning
 * writes the group name for the chosen battery, reads the group back by that name, shows the
 * result and then finishes through the router. The view must be attached before
 * assignBatteryToGroup is called, because that method casts and uses the stored view.
 */
package app.device3;

import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.BatteryStore;
import app.hub.MultiplexedDevice;

import device.PhysicalDeviceType;
import device.store.DeviceStore;

import java.util.Optional;
import java.util.stream.Collectors;

import java.util.List;

import mvp.presenter.PresenterView;

import presenter.BasePresenter;

public final class BatteryAssignmentPresenter extends BasePresenter implements
        BatteryAssignmentContract {
  private final BatteryStore groupRepository;
  private final DeviceStore eligibilityChecker;
  private final String groupName;

  public BatteryAssignmentPresenter(BatteryStore groupRepository, DeviceStore registryFacade, String groupName) {
    this.groupRepository = groupRepository;
    this.eligibilityChecker = registryFacade;

    this.groupName = groupName;
  }

  /**
   * Non-multiplexer batteries are eligible, and so are multiplexer batteries whose hub lookup
   * finds nothing; a found hub makes the battery eligible only while the hub is not silenced.
   */
  private boolean isEligibleForGroup(BatteryDevice battery) {
    // Only multiplexed devices are restricted to group membership.
    if (battery.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
      return true;
    }

    final Optional<MultiplexedDevice> hubResult = eligibilityChecker.findDeviceByAddress(battery.getLogicalId(), battery.getCategory());
    if (!hubResult.isPresent()) {
      return true;
    }

    final MultiplexedDevice hub = hubResult.get();
    return !hub.isSilenced();
  }

  @Override
  public void attachView(PresenterView view) {
    // Any view that is not a BatteryAssignmentView fails here with ClassCastException.
    this.loadEligibleBatteries((BatteryAssignmentView) view);
  }

  public void loadEligibleBatteries(BatteryAssignmentView contractView) {
    super.attachView(contractView);

    // Show batteries whose hub is not silenced
    final List<BatteryDevice> eligibleBatteries = (List) groupRepository.listGroups().stream()
            .filter(battery -> isEligibleForGroup((BatteryDevice) battery))
            .collect(Collectors.toList());
    ((BatteryAssignmentView) this.view).showEligibleBatteries(eligibleBatteries);
  }

  @Override
  public void assignBatteryToGroup(final BatteryDevice battery) {
    groupRepository.renameGroup(battery.getLogicalId(), groupName);

    Optional<FenviVio> match = groupRepository.findGroupInProfile(groupName);
    // A missing group throws after the rename has already been written.
    if (!match.isPresent()) {
      throw new IllegalStateException("Group is missing: " + groupName);
    }

    ((BatteryAssignmentView) view).showBatteryAssigned(match.get(), battery);
    ((BatteryAssignmentNavigator) router).finish();
  }
}
