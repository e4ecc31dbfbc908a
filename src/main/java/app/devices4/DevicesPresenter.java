/*
 * Contract for the hub list presenter: device visibility, add-device clicks, hiding hubs and
 * reloading.
 */
package app.devices4;

import app.hub.HubDeviceId;
import mvp.presenter.Presenter;

public interface DevicesPresenter extends Presenter {
  void updateDevice(HubDeviceId hub, DeviceEntity device);

  void onAddDeviceClicked();

  void hideHub(HubEntity item);

  void reloadHubs();
}
