/*
 * Edits the stored peldevik group. Attaching a view loads the group and shows it. Selecting a name
 * saves it, merges in the primary profile when one exists, points every listed device name at the
 * group's logical id, shows the gathered controllers and finishes through the router. attachView
 * must come first, because peldevik stays null until then.
 */
package app.device3;

import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import app.profile.WorkspaceProfileId;
import app.reflect.DeviceState;

import java.util.Optional;

import java.util.Collection;

import mvp.presenter.PresenterView;

import presenter.BasePresenter;

import util.ListUtils;

public final class PeldevikEditPresenter extends BasePresenter implements
        UnlicensedDeviceView {
  /**
   * Loaded by initPeldevik and changed in place by onDeviceSelected before being written back.
   */
  private PeldevikGroup peldevik;

  private final ControllerStore peldevikRepository;
  private final DeviceState deviceGroups;
  private final Collection deviceNames;

  public PeldevikEditPresenter(ControllerStore repository, DeviceState deviceGroups, Collection deviceNames) {
    this.peldevikRepository = repository;
    this.deviceGroups = deviceGroups;
    this.deviceNames = deviceNames;
  }

  /**
   * Static entry point used by DeviceConsumer, so the private merge can run inside
   * Optional.ifPresent.
   */
  public static void acceptDevice(PeldevikEditPresenter presenter, WorkspaceProfileId profileId) {
    presenter.addDeviceToPeldevik(profileId);
  }

  @Override
  public void attachView(PresenterView view) {
    this.initPeldevik((BatteryScanView) view);
  }

  public void initPeldevik(BatteryScanView contractView) {
    super.attachView(contractView);
    this.peldevik = peldevikRepository.getStatus();
    ((BatteryScanView) view).showBatteryItem(peldevik);
  }

  @Override
  public void onDeviceSelected(String deviceName) {
    peldevik.setName(deviceName);
    peldevikRepository.updateStatus(peldevik);

    final Optional deviceGroup = this.deviceGroups.findPrimary();
    deviceGroup.ifPresent(new DeviceConsumer(this));

    Collection<PeldevikController> controllers = ListUtils.newList();
    // Each element is cast to String as the loop iterates. Each name is renamed and then looked
    // up, so the controllers follow deviceNames order. The first missing lookup throws, with the
    // earlier renames and the name update already stored.
    for (String serialNumber : (Collection<String>) deviceNames) {
      peldevikRepository.rename(serialNumber, peldevik.getLogicalId());

      Optional<PeldevikController> result = peldevikRepository.findNamedKey(serialNumber);
      if (!result.isPresent()) {
        throw new IllegalStateException("Peldevik is missing: " + serialNumber);
      }

      PeldevikController peldevikController = result.get();
      controllers.add(peldevikController);
    }

    ((BatteryScanView) view).showBatteryItems(peldevik, controllers);
    ((PermissionsView) router).finish();
  }

  private void addDeviceToPeldevik(final WorkspaceProfileId profileId) {
    peldevikRepository.mergeEntry(peldevik.getLogicalId(), profileId);
  }
}
