/*
 * Static entry point that builds a HubDetailPresenter, whose constructor is package-private,
 * passing each dependency in the constructor's order; hubManager fills the hubStore parameter.
 */
package app.devices4;

import app.battery2.BatteryStore;
import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import app.devices5.DeviceRepository;
import app.hub.HubDeviceId;
import app.braromex.ControllerService;
import app.voltmeter3.ProfileService;
import device.store.DeviceStore;

public abstract class HubDetailPresenterFactory {
  public static HubDetailPresenter create(
      DeviceStore hubManager,
      SessionRegistry sessionRegistry,
      ListenerRegistry registry,
      BatteryStore deviceStore,
      ControllerService controllerStore,
        ProfileService voltmeterStore,
        DeviceRepository switcherStore,
        HubDeviceId hubId) {
    // Keeps no state, so each call returns a new presenter whose hub stays unloaded until
    // attachView.
    return new HubDetailPresenter(hubManager, sessionRegistry, registry, deviceStore,
        controllerStore, voltmeterStore, switcherStore, hubId);
  }
}
