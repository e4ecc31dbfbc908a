/*
 * Keeps the hub list screen in step with the device store. reloadHubs reads every hub, rebuilds
 * the hub and device lookup maps, converts the hubs into the view state and pushes that state to
 * the view. Two listeners, added on attach and removed on detach, call reloadHubs when the store
 * changes or a multiplexer-hosted session is removed. updateDevice sets a device's enabled flag,
 * may delete its group, reloads, and then adjusts sessions and hub events. The lookup maps hold
 * only what the last reload saw, so ID lookups throw until a reload has run.
 */
package app.devices4;

import util.MapFactory;

import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.store.DeviceStore;

import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.BatteryStore;
import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import app.hub.HubDevice;
import app.hub.HubDeviceId;
import app.hub.MultiplexedDevice;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import component.FeatureFlags;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;
import app.convert.Converter;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Presenter for the hub list. Hub and device lookups use maps refilled by reloadHubs; entries for
 * hubs no longer listed are dropped.
 */
public final class DevicesPresenterImpl extends BasePresenter implements DevicesPresenter {
  private final DeviceStore hubManager;
  private final BatteryStore deviceStore;
  private final ControllerService controllerStore;
  private final SessionRegistry deviceEvents;
  private final ListenerRegistry hubEvents;
  private final FeatureFlags prefs;
  private final Converter entityMapper;
  /**
   * Only removals of multiplexer-hosted sessions trigger a reload; every other removal returns
   * early.
   */
  private final SessionRegistry.RegistryListener deviceListener =
      new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onRemoved(HostedDevice session) {
          if (session.getPhysicalDevice().getType() != PhysicalDeviceType.Multiplexer) {
            return;
          }
          reloadHubs();
        }
      };
  /**
   * Any device update or newly added entry rebuilds the whole list; the event arguments are not
   * used.
   */
  private final DeviceStore.StoreListener hubListener = new DeviceStore.StoreListener() {
    @Override
    public void onDeviceUpdated(String identifier, DeviceCategory category) {
      reloadHubs();
    }

    @Override
    public void onEntryAdded(HubDevice item) {
      reloadHubs();
    }
  };
  private HubsViewState viewState;
  /**
   * Keyed by hub ID for findHub; cleared and refilled on each reload.
   */
  private final Map<HubDeviceId, HubDevice> hubsById;
  /**
   * Maps each multiplexed device identifier, which is also a DeviceEntity's label, to its device
   * across all hubs.
   */
  private final Map<String, MultiplexedDevice> devicesById;

  public DevicesPresenterImpl(
      final DeviceStore hubManager,
      final BatteryStore deviceStore,
      final ControllerService controllerStore,
      final SessionRegistry deviceEvents,
      final ListenerRegistry hubEvents,
      final FeatureFlags prefs,
      Converter entityMapper) {
    this.hubManager = hubManager;
    this.deviceStore = deviceStore;
    this.controllerStore = controllerStore;
    this.deviceEvents = deviceEvents;
    this.hubEvents = hubEvents;
    this.prefs = prefs;
    this.entityMapper = entityMapper;
    this.viewState = HubsViewState.builder().build();
    this.hubsById = MapFactory.newMap();
    this.devicesById = MapFactory.newMap();
  }

  /**
   * Throws IllegalStateException for an ID absent from the last reload instead of returning null.
   */
  private HubDevice findHub(HubDeviceId hubId) {
    HubDevice hub = hubsById.get(hubId);
    if (hub != null) {
      return hub;
    }
    throw new IllegalStateException("Unknown hub with ID: " + hubId.getId());
  }

  /**
   * Casts view to HubsView, so the attached view must be a HubsView.
   */
  private void pushHubsToView() {
    ((HubsView) view).showHubsState(viewState);
  }

  /**
   * Objects.equals keeps this null-safe; two null IDs count as the same device, and that battery
   * is excluded.
   */
  private Predicate<BatteryDevice> isNotSameBatteryDevice(MultiplexedDevice device) {
    return battery -> !Objects.equals(battery.getLogicalId(), device.getIdentifier());
  }

  private Predicate<BatteryDevice> isMultiplexerBatteryDevice() {
    return battery -> battery.getPhysicalDevice().getType() == PhysicalDeviceType.Multiplexer;
  }

  private MultiplexedDevice getBatteryDevice(BatteryDevice battery) {
    return devicesById.get(battery.getLogicalId());
  }

  private Predicate<PeldevikController> isNotSameControllerDevice(MultiplexedDevice device) {
    return controller -> !Objects.equals(controller.getLogicalId(), device.getIdentifier());
  }

  private Predicate<PeldevikController> isMultiplexerControllerDevice() {
    return controller -> controller.getPhysicalDevice().getType() == PhysicalDeviceType.Multiplexer;
  }

  private MultiplexedDevice getControllerDevice(PeldevikController controller) {
    return devicesById.get(controller.getLogicalId());
  }

  /**
   * Converts each hub with the entity mapper and keeps list order; the raw List goes straight into
   * the view state.
   */
  private List mapHubs(List<HubDevice> hubs) {
    return hubs.stream()
            .map(entityMapper::convert)
            .collect(Collectors.toList());
  }

  // Deletes the device's group when no other member remains, or when all other members
  // are multiplexed devices that are silenced.
  private void removeEmptyMultiplexer(MultiplexedDevice device) {
    // Only Battery and PeldevikController devices have groups to clean up; every other type does
    // nothing.
    switch (device.getType()) {
      case Battery:
        final Optional<FenviVio> battery = deviceStore.findDevice(device.getIdentifier());
        if (!battery.isPresent()) {
          break;
        }
        FenviVio fenviVio = battery.get();
        Set<BatteryDevice> batteryDevices =
            ((java.util.Collection<BatteryDevice>) fenviVio.getBatteries())
                .stream()
                .filter(isNotSameBatteryDevice(device))
                .collect(Collectors.toSet());
        // && binds tighter than ||, so the test reads: empty, OR (all multiplexer-hosted AND all
        // silenced). Members missing from devicesById are dropped before the silenced check, so
        // allMatch can pass on an empty stream. Example: other members B and C are both
        // multiplexer-hosted, B is silenced and C is unknown to the map. Only B is checked, and
        // the group is deleted.
        if (batteryDevices.isEmpty()
            || batteryDevices.stream()
                    .allMatch(isMultiplexerBatteryDevice())
                && batteryDevices.stream()
                    .map(this::getBatteryDevice)
                    .filter(Objects::nonNull)
                    .map(Objects::requireNonNull)
                    .allMatch(MultiplexedDevice::isSilenced)) {
          deviceStore.deleteGroup(fenviVio.getLogicalId());
        }
        break;
      case PeldevikController:
        final Optional<PeldevikGroup> controller
            = controllerStore.findByAlias(device.getIdentifier());
        if (!controller.isPresent()) {
          break;
        }
        PeldevikGroup controllerGroup = controller.get();
        Set<PeldevikController> controllerDevices =
            ((java.util.Collection<PeldevikController>) controllerGroup.getMoonrays())
                .stream()
                .filter(isNotSameControllerDevice(device))
                .collect(Collectors.toSet());
        // Same rule as the battery branch, applied to the members of the controller group.
        if (controllerDevices.isEmpty()
            || controllerDevices.stream()
                    .allMatch(isMultiplexerControllerDevice())
                && controllerDevices.stream()
                    .map(this::getControllerDevice)
                    .filter(Objects::nonNull)
                    .map(Objects::requireNonNull)
                    .allMatch(MultiplexedDevice::isSilenced)) {
          controllerStore.discard(controllerGroup.getLogicalId());
        }
        break;
      default:
        break;
    }
  }

  /**
   * Casts to HubsView; a view of another type throws ClassCastException.
   */
  @Override
  public void detachView(PresenterView pageView) {
    detachView((HubsView) pageView);
  }

  /**
   * The entity's label must be a device identifier from the last reload; otherwise
   * IllegalArgumentException is thrown before any store change.
   */
  @Override
  public void updateDevice(
      final HubDeviceId hub, final DeviceEntity deviceEntity) {
    MultiplexedDevice device = devicesById.get(deviceEntity.getLabel());
    if (device == null) {
      throw new IllegalArgumentException("Unknown device id: " + deviceEntity.getLabel());
    }
    final boolean isDeviceShown = deviceEntity.isShown();
    // The store change comes first, so the reload below reflects the new flag; group cleanup
    // follows only when the device becomes shown.
    hubManager.setDeviceEnabled(device.getIdentifier(), device.getType(), isDeviceShown);
    if (isDeviceShown) {
      removeEmptyMultiplexer(device);
    }
    // Read before the reload, from the old map; an unknown hub ID throws here after the flag and
    // group cleanup have already run.
    final PhysicalDevice physicalDevice = findHub(hub).getDevice();
    // Refreshes both maps and pushes the new state before sessions and hub events change.
    reloadHubs();
    // Shown: the named session is dropped, and the hub is surfaced and touched only if it is
    // active. Hidden: the hub is touched too and the session removed by id.
    if (isDeviceShown) {
      deviceEvents.removeByName(device.getIdentifier());
      if (hubManager.isActive(physicalDevice.identifier())) {
        ((HubsView) view).setHubVisible(hub, true);
        hubEvents.touch(physicalDevice);
      }
    } else {
      hubEvents.touch(physicalDevice);
      deviceEvents.removeById(device.getIdentifier());
    }
  }

  @Override
  public void attachView(PresenterView pageView) {
    attachView((HubsView) pageView);
  }

  public void attachView(HubsView pageView) {
    super.attachView(pageView);
    // Runs after super.attachView, because the reload pushes state to the view, and before the
    // listeners are added.
    reloadHubs();
    deviceEvents.addListener(deviceListener);
    hubManager.addObserver(hubListener);
    // The first-run screen shows at most once, since the flag is cleared right after; contract
    // must also implement FirstRunView.
    if (prefs.isFirstRunPending()) {
      ((FirstRunView) contract).showFirstRun();
      prefs.setFirstRunPending(false);
    }
  }

  /**
   * The listeners come off before super.detachView runs, so their reloads stop first.
   */
  public void detachView(HubsView pageView) {
    deviceEvents.removeListener(deviceListener);
    hubManager.removeObserver(hubListener);
    super.detachView(pageView);
  }

  @Override
  public void onAddDeviceClicked() {
    ((HubsView) view).showNoHubs();
  }

  /**
   * Only hides the row in the view; the store and the lookup maps stay unchanged.
   */
  @Override
  public void hideHub(HubEntity item) {
    ((HubsView) view).setHubVisible(item.getUniqueId(), false);
  }

  @Override
  public void reloadHubs() {
    // Both maps are rebuilt from this single listing, so they agree with the state pushed below.
    List<HubDevice> multiplexageDevices = hubManager.listDevices();
    hubsById.clear();
    // Collectors.toMap throws IllegalStateException on a duplicate hub ID, and by then hubsById
    // has already been cleared.
    hubsById.putAll(multiplexageDevices.stream()
        .collect(Collectors.toMap(HubDevice::getHubDeviceId, Function.identity()))
    );
    // Built into a local map first, so a duplicate device identifier across hubs throws before
    // devicesById is cleared.
    Map<String, MultiplexedDevice> localDevices =
        multiplexageDevices.stream()
            .flatMap(hub -> hub.getDevices().stream())
            .collect(Collectors.toMap(MultiplexedDevice::getIdentifier, Function.identity()));

    devicesById.clear();
    devicesById.putAll(localDevices);

    // toBuilder copies the current state and replaces only hubs.
    viewState = viewState.toBuilder()
            .hubs(mapHubs(multiplexageDevices))
            .build();
    pushHubsToView();
  }
}
