/*
 * Drives one hub's detail screen. attachView loads the hub by ID and registers a session listener:
 * when a multiplexer session moves, the listener reloads the hub, and when a removed session's
 * device belongs to this hub, it refreshes the screen. removeHub evicts an empty hub from the
 * listener registry. For a hub with devices, it deletes each device's group once that group would
 * be orphaned, then removes the device's session, found through the store for its type. detachView
 * unregisters the listener before the base detach.
 */
package app.devices4;

import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.BatteryStore;
import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import app.devices5.DeviceRepository;
import app.hub.HubDevice;
import app.hub.HubDeviceId;
import app.hub.MultiplexedDevice;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;
import app.devices5.SwitcherController;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.store.DeviceStore;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;
import presenter.PageView;
import presenter.ViewContract;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * Presenter for one hub's detail screen. The hub field stays null until attachView loads it, so
 * removeHub and the listener both depend on a prior attach.
 */
public class HubDetailPresenter extends BasePresenter implements HubDetailPresenterView {
  private final SessionRegistry.RegistryListener listener =
      new SessionRegistry.NoOpRegistryListener() {

        @Override
        public void onMove(HostedDevice session, PhysicalDevice device) {
          // Both callbacks ignore sessions that are not hosted on a multiplexer.
          if (session.getPhysicalDevice().getType() != PhysicalDeviceType.Multiplexer) {
            return;
          }
          // Only reloads the hub field; the screen is not refreshed here.
          loadHub();
        }

        @Override
        public void onRemoved(HostedDevice session) {
          if (session.getPhysicalDevice().getType() != PhysicalDeviceType.Multiplexer) {
            return;
          }
          // Looks up the device by the session's logical ID and category; a miss throws
          // IllegalStateException out of the listener.
          final Optional<MultiplexedDevice> device =
              hubManager.findDeviceByAddress(session.getLogicalId(), session.getCategory());
          if (!device.isPresent()) {
            throw new IllegalStateException(
                "Unknown multiplexed device: " + session.getLogicalId());
          }
          final MultiplexedDevice multiplexedDevice = device.get();
          // Scans every hub and throws if none holds the device; a device on another hub leaves
          // this screen untouched.
          final HubDevice sourceHub = findHubForDevice(multiplexedDevice.getIdentifier());
          if (hub.getHubDeviceId().getId() == sourceHub.getHubDeviceId().getId()) {
            ((ViewContract) contract).refresh();
          }
        }
      };
  /**
   * Per-type stores that removeSession and removeDeviceIfOrphaned use to find the record behind a
   * multiplexed device.
   */
  private final BatteryStore deviceStore;
  private final ControllerService controllerStore;
  private final ProfileService voltmeterStore;
  private final DeviceRepository switcherStore;
  private final DeviceStore hubManager;
  private final HubDeviceId hubId;
  private final SessionRegistry deviceEvents;
  private final ListenerRegistry hubEvents;
  /**
   * Set by loadHub; holds the snapshot from the last load, which removeHub iterates without
   * reloading.
   */
  private HubDevice hub;

  /**
   * Only stores dependencies; attachView fetches the hub later.
   */
  HubDetailPresenter(
      DeviceStore hubStore,
      SessionRegistry sessionRegistry,
      ListenerRegistry registry,
      BatteryStore deviceStore,
      ControllerService controllerStore,
      ProfileService voltmeterStore,
      DeviceRepository switcherStore,
      HubDeviceId id) {
    this.hubManager = hubStore;
    this.deviceEvents = sessionRegistry;
    this.hubEvents = registry;
    this.deviceStore = deviceStore;
    this.controllerStore = controllerStore;
    this.voltmeterStore = voltmeterStore;
    this.switcherStore = switcherStore;
    this.hubId = id;
  }

  /**
   * Maps the device to its session object by type and removes that session; each supported type
   * throws IllegalArgumentException when its record is missing.
   */
  private void removeSession(MultiplexedDevice device) {
    final HostedDevice attachedDevice;
    switch (device.getType()) {
      case Battery:
        final Optional<BatteryDevice> battery = deviceStore.findDeviceInProfile(device.getIdentifier());
        if (!battery.isPresent()) {
          throw new IllegalArgumentException(
              "Battery is not created for multiplexed device: " + device.getIdentifier());
        }
        attachedDevice = battery.get();
        break;
      case Voltmeter:
        final Optional<VoltmeterDevice> voltmeterProfile =
            voltmeterStore.findProfileByName(device.getIdentifier());
        if (!voltmeterProfile.isPresent()) {
          throw new IllegalArgumentException(
              "Voltmeter is not created for multiplexed device: " + device.getIdentifier());
        }
        attachedDevice = voltmeterProfile.get();
        break;
      case PeldevikController:
        final Optional<PeldevikController> peldevikController =
            controllerStore.findNamedKey(device.getIdentifier());
        if (!peldevikController.isPresent()) {
          throw new IllegalArgumentException(
              "Controller is not created for multiplexed device: " + device.getIdentifier());
        }
        attachedDevice = peldevikController.get();
        break;
      // Unlike the other branches, the present case breaks inside the if, and the missing case
      // falls through to the throw.
      case Switcher:
        final Optional<SwitcherController> switcher =
            switcherStore.findSwitcherFor(device.getIdentifier());
        if (switcher.isPresent()) {
          attachedDevice = switcher.get();
          break;
        }
        throw new IllegalArgumentException(
            "Switcher controller is not created for multiplexed device: "
                + device.getIdentifier());
      // Any type other than the four above throws IllegalStateException.
      default:
        throw new IllegalStateException("Unsupported device type: " + device.getType());
    }
    deviceEvents.removeSession(attachedDevice);
  }

  /**
   * Returns the first hub, in listDevices order, whose device list contains the ID.
   */
  private HubDevice findHubForDevice(String deviceId) {
    final Optional<HubDevice> hubOptional =
        hubManager.listDevices().stream().filter(hasDevice(deviceId)).findFirst();
    if (!hubOptional.isPresent()) {
      throw new IllegalStateException("Hub is not created for presented device: " + deviceId);
    }
    return hubOptional.get();
  }

  private Predicate<HubDevice> hasDevice(String deviceId) {
    return hub -> hub.getDevices().stream().anyMatch(device -> hasDeviceId(deviceId, device));
  }

  /**
   * Calls equals on the device's identifier, so a device with a null identifier throws
   * NullPointerException.
   */
  private boolean hasDeviceId(String deviceId, MultiplexedDevice device) {
    return device.getIdentifier()
        .equals(deviceId);
  }

  /**
   * Throws IllegalStateException when the store no longer has this hub, and the previous hub field
   * stays in place.
   */
  private void loadHub() {
    final Optional<HubDevice> hubDevice = hubManager.findByKey(hubId);
    if (!hubDevice.isPresent()) {
      throw new IllegalStateException("Unknown Hub with ID: " + hubId.getId());
    }
    hub = hubDevice.get();
  }

  // Deletes the device's group when no other member remains, or when all other members
  // are multiplexed devices still known to a hub.
  private void removeDeviceIfOrphaned(MultiplexedDevice device) {
    // Only Battery and PeldevikController devices have groups; a missing group or any other type
    // leaves everything unchanged.
    switch (device.getType()) {
      case Battery:
        final Optional<FenviVio> battery = deviceStore.findDevice(device.getIdentifier());
        if (!battery.isPresent()) {
          break;
        }
        FenviVio fenviVio = battery.get();
        // The two deletion cases are checked in order, and both end in the same deleteGroup call.
        if (noBatteries(device, fenviVio)) {
          deviceStore.deleteGroup(fenviVio.getLogicalId());
        } else if (noMultiplexedBatteries(device, fenviVio)) {
          deviceStore.deleteGroup(fenviVio.getLogicalId());
        }
        break;
      case PeldevikController:
        final Optional<PeldevikGroup> controller =
            controllerStore.findByAlias(device.getIdentifier());
        if (!controller.isPresent()) {
          break;
        }
        PeldevikGroup controllerGroup = controller.get();
        if (noControllers(device, controllerGroup)) {
          controllerStore.discard(controllerGroup.getLogicalId());
        } else if (noMultiplexedControllers(device, controllerGroup)) {
          controllerStore.discard(controllerGroup.getLogicalId());
        }
        break;
      default:
        break;
    }
  }

  /**
   * True when the group has no battery other than the device, which includes an empty group.
   */
  private boolean noBatteries(
      MultiplexedDevice device, FenviVio fenviVio) {
    return !fenviVio.getBatteries().stream().anyMatch(isOtherBattery(device));
  }

  /**
   * Unlike the other-member filter below, the multiplexer check covers every battery, the device
   * itself included. Example: battery A (this device, multiplexer-hosted) and battery B
   * (multiplexer-hosted, known to hubManager by ID and category) give true; if A were hosted
   * elsewhere, the result is false.
   */
  private boolean noMultiplexedBatteries(
      MultiplexedDevice device, FenviVio fenviVio) {
    return fenviVio.getBatteries().stream()
            .allMatch(isMultiplexerBattery())
        && fenviVio.getBatteries().stream()
            .filter(isOtherBatteryChild(device))
            .allMatch(isBatteryAvailable());
  }

  private Predicate<BatteryDevice> isMultiplexerBattery() {
    return dev -> dev.getPhysicalDevice().getType() == PhysicalDeviceType.Multiplexer;
  }

  /**
   * isOtherBattery and isOtherBatteryChild apply the same test; equals is called on the member's
   * logical ID, which must not be null.
   */
  private Predicate<BatteryDevice> isOtherBattery(MultiplexedDevice device) {
    return dev -> !dev.getLogicalId().equals(device.getIdentifier());
  }

  /**
   * Controller counterpart of noBatteries, applied to the group's moonrays.
   */
  private boolean noControllers(
      MultiplexedDevice device, PeldevikGroup controllerGroup) {
    return !controllerGroup.getMoonrays().stream().anyMatch(isOtherController(device));
  }

  /**
   * Same rule as noMultiplexedBatteries: every moonray is multiplexer-hosted and every other one
   * is known to hubManager.
   */
  private boolean noMultiplexedControllers(
      MultiplexedDevice device, PeldevikGroup controllerGroup) {
    return controllerGroup.getMoonrays().stream()
            .allMatch(isMultiplexerController())
        && controllerGroup.getMoonrays().stream()
            .filter(isOtherControllerChild(device))
            .allMatch(isControllerAvailable());
  }

  private Predicate<PeldevikController> isMultiplexerController() {
    return dev -> dev.getPhysicalDevice().getType() == PhysicalDeviceType.Multiplexer;
  }

  private Predicate<BatteryDevice> isOtherBatteryChild(MultiplexedDevice device) {
    return dev -> !dev.getLogicalId().equals(device.getIdentifier());
  }

  /**
   * Asks hubManager whether a device with this logical ID and category exists.
   */
  private Predicate<BatteryDevice> isBatteryAvailable() {
    return dev -> hubManager.hasDeviceWithType(dev.getLogicalId(), dev.getCategory());
  }

  private Predicate<PeldevikController> isOtherController(MultiplexedDevice device) {
    return ctrl -> !ctrl.getLogicalId().equals(device.getIdentifier());
  }

  private Predicate<PeldevikController> isOtherControllerChild(MultiplexedDevice device) {
    return ctrl -> !ctrl.getLogicalId().equals(device.getIdentifier());
  }

  private Predicate<PeldevikController> isControllerAvailable() {
    return ctrl -> hubManager.hasDeviceWithType(ctrl.getLogicalId(), ctrl.getCategory());
  }

  /**
   * Narrows the generic view to PageView; a view of another type throws ClassCastException.
   */
  @Override
  public void detachView(PresenterView pageView) {
    detachView((PageView) pageView);
  }

  @Override
  public void removeHub() {
    // Iterates the hub snapshot from the last loadHub, not a fresh read.
    if (hub.getDevices()
        .isEmpty()) {
      // With no hosted devices, only the hub's physical device is evicted; no groups or sessions
      // change.
      hubEvents.evict(hub.getDevice());
    } else {
      // Per device, group cleanup runs before the session is removed. A lookup failure in
      // removeSession throws mid-loop, so later devices are skipped and the view is not refreshed.
      for (MultiplexedDevice device : hub.getDevices()) {
        removeDeviceIfOrphaned(device);
        removeSession(device);
      }
    }
    ((ViewContract) contract).refresh();
  }


  @Override
  public void attachView(PresenterView pageView) {
    attachView((PageView) pageView);
  }

  /**
   * The order matters: super.attachView, then loadHub, then the listener, so the listener never
   * runs with a null hub; if loadHub throws, no listener is registered.
   */
  public void attachView(PageView pageView) {
    super.attachView(pageView);
    loadHub();
    deviceEvents.addListener(listener);
  }

  /**
   * Removes the listener before the base detach, the reverse of the attach order.
   */
  public void detachView(PageView pageView) {
    deviceEvents.removeListener(listener);
    super.detachView(pageView);
  }

  /**
   * Creates a presenter bound to one hub ID.
   */
  public interface Factory {
    HubDetailPresenter create(HubDeviceId id);
  }
}
