/*
 * Turns attribute frames from polled battery-type devices into timed events and pushes them to the
 * registered EventSink instances, while keeping the latest attribute set and timestamp for each
 * physical device in two concurrent maps. start takes the registries from their providers, seeds
 * the maps from the DataStore and registers a registry listener; stop undoes that and clears the
 * maps. onTransfer stores a full poll result as the new baseline, onTransferStart merges a partial
 * frame into the stored baseline, and onTransferEnd replaces it; all three persist a DeviceEvent
 * and pass the remote id they find to the DataFilter. The inner visitors build events per record
 * type, folding related keys into one event and, for diffs, taking absent keys from the baseline.
 * The listener registry is set only between start and stop, and onTransferStart and onTransferEnd
 * read it.
 */
package com.gallarex.btbattery.services.realtime_data;

import app.device.DeviceRequestFactory;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.FrameVisitorBase;
import app.device.attributes.Mergeable;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.RecordVisitor;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;

import app.ble.dispatch.ChargeStatusEvent;
import app.ble.event.AtteEvent;
import app.ble.event.CapacityEvent;
import app.ble.event.CurrentEvent;
import app.ble.event.CycleCountEvent;
import app.ble.event.ReportEvent;
import app.ble.event.StateOfChargeEvent;
import app.ble.event.VoltageEvent;
import app.ble.event.VoltagesEvent;

import app.events.BooleanEvent;
import app.events.CountEvent;
import app.events.IntEvent;
import app.events.ModelEvent;
import app.events.TimeRangeEvent;
import app.events2.ListEvent;
import app.events2.MultiEvent;
import app.event.visit.StateEvent;
import app.event.visit.TemperatureArrayEvent;
import app.event.visit.FlagEvent;
import app.event.visit.TemperatureQuadEvent;
import app.events3.ToggleEvent;
import app.zalrevel.TimestampEvent;

import app.protocol.SlotCodes;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;

import app.reflect.ElectricValues;
import app.reflect.Temperature;

import app.hub.HubRemoteId;

import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;

import component.Component;

import device.HostedDevice;
import device.PhysicalDevice;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.events2.DeviceEvent;

import collections.EnumSets;
import collections.ListUtils;

import checks.Conditions;

import javax.inject.Provider;

import switcher.annotations.ConfigKeys;
import attributeids.ExtendedAttributeIds;

import model.AssociationId;
import model.DataPollResult;
import remote.DataStore;
import remote.DeviceEntry;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the sync service, transfer listener, lifecycle component and request factory for the
 * same per-device state, so all four roles read and write the same baselines and timestamps maps.
 */
public final class RealtimeDataService
    implements DeviceSyncService, DeviceTransferListener, Component, DeviceRequestFactory {
  /**
   * A hosted device counts as polled only if its category is in this set and its physical type is
   * in batteryModels; the same pair of sets selects the devices that are seeded in start and
   * released in stop.
   */
  private static final Set<DeviceCategory> batteryCategories =
      EnumSets.of(
          DeviceCategory.Battery,
          DeviceCategory.PeldevikController,
          DeviceCategory.Switcher,
          DeviceCategory.Voltmeter,
          DeviceCategory.ZalrevelPir);
  /**
   * onTransfer rejects physical types outside this set. Multiplexer is listed so that multiplexer
   * hosts are picked up, but they are resolved to another physical device through
   * DataFilter.resolveMultiplexer before any per-device work.
   */
  private static final Set<PhysicalDeviceType> batteryModels =
      EnumSets.ofAll(
          PhysicalDeviceType.ValbeVex,
          PhysicalDeviceType.Peldevik,
          PhysicalDeviceType.BlackPeldevik,
          PhysicalDeviceType.PeldevikBoost,
          PhysicalDeviceType.SmartLiBms,
          PhysicalDeviceType.SmartSwitcher,
          PhysicalDeviceType.Voltmeter,
          PhysicalDeviceType.ZalrevelPir,
          PhysicalDeviceType.Multiplexer);
  /**
   * Holds device entries and persisted DeviceEvents; start reads the last stored event from it to
   * seed baselines, and stop deletes the entries of the released devices.
   */
  private final DataStore store;
  /**
   * Receives onResume and onRemove for single devices, plus onQuit at the end of start and
   * onRefresh at the start of stop.
   */
  private final DeviceCallbacks tracker;
  /**
   * Supplies the hosted devices, resolves multiplexers and answers activity, disable, refresh and
   * remote checks; it also receives the per-type update hooks after each frame.
   */
  private final DataFilter connectivity;
  /**
   * Called with the physical device when onTransfer stores a baseline for a device that had none;
   * a copy-on-write list lets addTarget and removeTarget run while onTransfer iterates.
   */
  private final Collection<app.connection.EventSink.EventSinkTarget> targets;
  /**
   * Every event a visitor builds goes to each sink in this list; a copy-on-write list lets sinks
   * be added or removed while a visitor iterates.
   */
  private final Collection<EventSink> sinks;
  /**
   * Timestamp of the last frame or stored event seen for each physical identifier;
   * getTransferProgress reports it.
   */
  private final Map<DeviceIdentifier, Long> timestamps;
  /**
   * Latest full attribute set per physical identifier. DiffVisitor fills absent keys from it,
   * createRequest returns it, and onTransferStart fails without it.
   */
  private final Map<DeviceIdentifier, Mergeable> baselines;
  private final Provider<SessionRegistry> sessionsProvider;
  private final Provider<ListenerRegistry> listenersProvider;
  /**
   * Resolved from the providers in start and set back to null in stop, so these two fields hold
   * values only while the service is running.
   */
  private SessionRegistry sessions;
  private ListenerRegistry listeners;
  /**
   * Built once, so stop removes from the registry the exact instance that start added.
   */
  private final SessionRegistry.RegistryListener registryListener = new DeviceEventListener(this);

  /**
   * The registries are held as providers and resolved in start rather than here; the maps and
   * lists are concurrent because registry callbacks and transfer callbacks may arrive on different
   * threads.
   */
  public RealtimeDataService(DeviceCallbacks tracker, Provider<SessionRegistry> sessions,
      Provider<ListenerRegistry> listeners, DataFilter connectivity, DataStore store) {
    this.tracker = tracker;
    this.connectivity = connectivity;
    this.store = store;
    this.sessionsProvider = sessions;
    this.listenersProvider = listeners;
    this.targets = new CopyOnWriteArrayList<>();
    this.sinks = new CopyOnWriteArrayList<>();
    this.baselines = new ConcurrentHashMap<>();
    this.timestamps = new ConcurrentHashMap<>();
  }

  private Optional<PhysicalDevice> resolvePhysical(HostedDevice hostedDevice) {
    // A multiplexer host stands for another physical device, which the filter may be unable to
    // resolve; the empty Optional makes every caller skip that device.
    if (hostedDevice.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer) {
      return this.connectivity.resolveMultiplexer(hostedDevice);
    }
    return Optional.of(hostedDevice.getPhysicalDevice());
  }

  private void untrack(PhysicalDevice physicalDevice) {
    this.tracker.onRemove(physicalDevice);
  }

  private Mergeable baselineOf(PhysicalDevice physicalDevice, long timestamp) {
    // onTransferStart reaches this, so a partial frame needs a baseline stored earlier by
    // onTransfer, onTransferEnd, dispatchState or the seeding in start; otherwise the
    // IllegalStateException reports the device and the frame timestamp.
    Mergeable attributes = this.baselines.get(physicalDevice.identifier());
    if (attributes == null) {
      throw new IllegalStateException(
          String.format(Locale.ROOT, "No baseline data is found: timestamp=%d, physical=%s",
              timestamp, physicalDevice.identifier()));
    }
    return attributes;
  }

  private boolean hasRelevantAttributes(Mergeable attributes) {
    // The result is true when the frame holds no key of its record type's grouped sets, including
    // an empty frame, and onTransferStart then picks SnapshotVisitor instead of DiffVisitor.
    ProbeVisitor visitor = new ProbeVisitor();
    attributes.accept(visitor);
    return visitor.result;
  }

  private boolean isPolledHosted(HostedDevice hostedDevice) {
    // For a multiplexer host the type checked next is Multiplexer itself, not the device it
    // resolves to.
    if (!batteryCategories.contains(hostedDevice.getCategory())) {
      return false;
    }
    return isPolledType(hostedDevice.getPhysicalDevice());
  }

  private boolean isPolledType(PhysicalDevice physicalDevice) {
    return batteryModels.contains(physicalDevice.type());
  }

  private void recordBaseline(DeviceIdentifier physical, DeviceEvent event) {
    // Both maps are overwritten together, so a stored baseline and its timestamp always come from
    // the same event.
    this.timestamps.put(physical, event.getTimestamp());
    this.baselines.put(physical, event.getData());
  }

  // Used by DeviceStateConsumer and DeviceOwnerConsumer.
  static void dispatchState(RealtimeDataService service, DeviceIdentifier physical, DeviceEvent event) {
    // Only stores the event as baseline and timestamp; nothing is sent to sinks here.
    service.recordBaseline(physical, event);
  }

  static void dispatchOwner(RealtimeDataService service, PhysicalDevice physicalDevice, DeviceEvent event) {
    // Replays the event to the sinks without touching baselines or timestamps.
    service.sendSnapshot(physicalDevice, event);
  }

  private void sendSnapshot(PhysicalDevice physicalDevice, DeviceEvent event) {
    // A plain EventVisitor has no baseline to fall back on, so every event is built from the
    // stored event's own keys.
    EventVisitor visitor =
        new EventVisitor(DataEntry.PhysEntry.create(2, physicalDevice), event.getTimestamp());
    event.getData().accept(visitor);
  }

  private void prepareDevices() {
    // Seeds state for each hosted polled device. A multiplexer that is disabled or cannot be
    // resolved is skipped entirely, so it gets neither a baseline nor a tracker call.
    Collection<HostedDevice> devices =
        this.connectivity.hostedDevices(batteryCategories, batteryModels);
    for (HostedDevice hostedDevice : devices) {
      // Activity is read from the hosted device before any multiplexer resolution, so for a
      // multiplexer it reflects the host, not the resolved device.
      boolean isActive = this.connectivity.isActive(hostedDevice);
      PhysicalDevice physicalDevice;
      if (hostedDevice.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer) {
        if (this.connectivity.isDisabled(hostedDevice)) {
          continue;
        }
        Optional<PhysicalDevice> resolved = this.connectivity.resolveMultiplexer(hostedDevice);
        if (!resolved.isPresent()) {
          continue;
        }
        physicalDevice = resolved.get();
      } else {
        physicalDevice = hostedDevice.getPhysicalDevice();
      }
      DeviceIdentifier physical = physicalDevice.identifier();
      // Creates the entry when none exists, so a device never seen before still has an association
      // id to look up; findDevice may then return nothing, and such a device gets no baseline.
      DeviceEntry entry = this.store.getOrCreateEntryForDevice(physicalDevice);
      Optional<DeviceEvent> event =
          this.store.findDevice(entry.associationId(), physicalDevice.type());
      event.ifPresent(deviceEvent -> recordBaseline(physical, deviceEvent));
      // Active devices only get their baseline; inactive ones are also handed to the tracker and
      // have their stored data replayed to the sinks.
      if (!isActive) {
        this.tracker.onResume(physicalDevice);
        event.ifPresent(deviceEvent -> sendSnapshot(physicalDevice, deviceEvent));
      }
    }
  }

  // Drops the pinned state when the reported remote is rejected, otherwise pins the device
  // unless a refresh is pending.
  private void updateRemoteAccess(PhysicalDevice physicalDevice, HubRemoteId remoteId,
      boolean needsRefresh) {
    // A null remoteId counts as accepted, so a frame without a remote id can still pin the device.
    // Example: remoteId null, needsRefresh false, not pinned, so setPinned(device, true) runs.
    boolean isP2P = this.listeners.isPinned(physicalDevice);
    boolean isRemoteRejected = remoteId != null && !this.connectivity.isValidRemote(remoteId);
    if (isRemoteRejected) {
      if (isP2P) {
        this.listeners.discard(physicalDevice);
      }
    } else {
      if (!needsRefresh && !isP2P) {
        this.listeners.setPinned(physicalDevice, true);
      }
    }
  }

  private void releaseAll() {
    // Unlike prepareDevices, disabled multiplexers are not skipped here; any multiplexer that
    // resolves is released too.
    Collection<HostedDevice> devices =
        this.connectivity.hostedDevices(batteryCategories, batteryModels);
    for (HostedDevice hostedDevice : devices) {
      PhysicalDevice physicalDevice = hostedDevice.getPhysicalDevice();
      if (physicalDevice.type() == PhysicalDeviceType.Multiplexer) {
        Optional<PhysicalDevice> resolved = this.connectivity.resolveMultiplexer(hostedDevice);
        if (!resolved.isPresent()) {
          continue;
        }
        physicalDevice = resolved.get();
      }
      untrack(physicalDevice);
      // Removes the stored entry for the device, so the next start creates a new entry and finds
      // no stored event for it.
      this.store.deleteDevice(physicalDevice.identifier());
    }
  }

  @Override
  public void removeSink(EventSink sink) {
    this.sinks.remove(sink);
  }

  @Override
  public void onTransferStart(AssociationId associationId, PhysicalDevice physicalDevice,
      Mergeable data, long timestamp) {
    // This is the stored instance itself, and it is used both as the fallback source for the
    // visitors and as the target of the merge further down.
    Mergeable previous = baselineOf(physicalDevice, timestamp);
    DataEntry.PhysEntry entry = DataEntry.PhysEntry.create(2, physicalDevice);
    // Example: a switcher frame with keys {12} has none of keys 2 or 3, so SnapshotVisitor sends a
    // single event built from the baseline; a frame with {2} goes to DiffVisitor. Both run before
    // the merge below, so their fallback values are the baseline as it stood before this frame.
    data.accept(hasRelevantAttributes(data) ? new SnapshotVisitor(entry, timestamp, previous)
        : new DiffVisitor(entry, timestamp, previous));
    // Only these four types get a filter hook; other types pass through with no call. The two
    // Peldevik hooks also receive the baseline from before the merge.
    switch (physicalDevice.type()) {
      case Peldevik:
      case BlackPeldevik:
        this.connectivity.mergePeldevik(physicalDevice, data, previous);
        break;
      case PeldevikBoost:
        this.connectivity.mergePeldevikBoost(physicalDevice, data, previous);
        break;
      case SmartSwitcher:
        this.connectivity.updateSwitcher(physicalDevice, data);
        break;
      case Voltmeter:
        this.connectivity.updateVoltmeter(physicalDevice, data);
        break;
    }
    // previous is the object held in baselines, and no put follows, so the stored baseline changes
    // only through this merge.
    previous.merge(data);
    // Persists the merged baseline, not just the partial frame, under the given association id.
    this.store.onEvent(DeviceEvent.of(associationId, timestamp, previous));
    this.timestamps.put(physicalDevice.identifier(), timestamp);
    RemoteIdVisitor remoteIdVisitor = new RemoteIdVisitor();
    data.accept(remoteIdVisitor);
    // Unlike onTransfer and onTransferEnd, the remote id is pushed to the filter and the listener
    // registry only when the frame actually carries it.
    if (remoteIdVisitor.isFound()) {
      HubRemoteId remote = remoteIdVisitor.getRemoteId();
      this.connectivity.updateRemoteId(physicalDevice, remote);
      boolean needsRefresh = this.connectivity.needsRefresh(physicalDevice);
      updateRemoteAccess(physicalDevice, remote, needsRefresh);
    }
  }

  @Override
  public void addSink(EventSink sink) {
    this.sinks.add(sink);
  }

  @Override
  public void start() {
    // The registries are resolved before seeding, and the registry listener is added only after
    // the baselines are in place, so registry callbacks that arrive afterwards find the seeded
    // maps.
    this.sessions = this.sessionsProvider.get();
    this.listeners = this.listenersProvider.get();
    prepareDevices();
    this.sessions.addListener(this.registryListener);
    this.tracker.onQuit();
  }

  @Override
  public void onTransfer(PhysicalDevice physicalDevice, DataPollResult pollResult, Mergeable info,
      long timestamp) {
    // The check uses the physical type alone; the hosted category is not consulted on this path.
    if (!isPolledType(physicalDevice)) {
      throw new IllegalArgumentException(
          String.format(Locale.ROOT, "Network polling is not supported for physical device %s of type %s",
              physicalDevice.identifier().getValue(), physicalDevice.type()));
    }
    // True when no baseline existed, which is what triggers the targets below. Example: the first
    // poll of a device notifies every target, and a second poll does not, until forgetDevice or
    // stop removes the baseline.
    boolean prepared = !this.baselines.containsKey(physicalDevice.identifier());
    // A full poll replaces the baseline outright instead of merging into it.
    this.baselines.put(physicalDevice.identifier(), info);
    this.timestamps.put(physicalDevice.identifier(), timestamp);
    if (prepared) {
      for (app.connection.EventSink.EventSinkTarget target : this.targets) {
        target.handle(physicalDevice);
      }
    }
    DeviceEntry entry = this.store.getOrCreateEntryForDevice(physicalDevice);
    this.store.updateRemoteId(entry.associationId(), pollResult);
    this.store.onEvent(DeviceEvent.of(entry.associationId(), timestamp, info));
    DataEntry.PhysEntry dataEntry = DataEntry.PhysEntry.create(2, physicalDevice);
    // No baseline fallback here: every event is built from the polled keys alone.
    info.accept(new EventVisitor(dataEntry, timestamp));
    // Of the per-type hooks, only the voltmeter one runs on a full poll.
    if (physicalDevice.type() == PhysicalDeviceType.Voltmeter) {
      this.connectivity.updateVoltmeter(physicalDevice, info);
    }
    RemoteIdVisitor remoteIdVisitor = new RemoteIdVisitor();
    info.accept(remoteIdVisitor);
    // May be null when the poll carries no remote id; the filter receives it anyway, and the
    // listener registry is not updated on this path.
    HubRemoteId remote = remoteIdVisitor.getRemoteId();
    this.connectivity.updateRemoteId(physicalDevice, remote);
    this.tracker.onResume(physicalDevice);
  }

  @Override
  public void addTarget(app.connection.EventSink.EventSinkTarget target) {
    this.targets.add(target);
  }

  @Override
  public void stop() {
    // The registry listener is removed first, so no registry callback runs while the devices are
    // released and the maps are cleared.
    this.sessions.removeListener(this.registryListener);
    this.tracker.onRefresh();
    releaseAll();
    this.baselines.clear();
    this.timestamps.clear();
    // After this, transfer callbacks that reach updateRemoteAccess need another start, because the
    // listener registry is null.
    this.sessions = null;
    this.listeners = null;
  }

  @Override
  public OptionalLong getTransferProgress(PhysicalDevice physicalDevice) {
    // Empty until a baseline or transfer has been recorded for the device, and again after
    // forgetDevice or stop.
    Long timestamp = this.timestamps.get(physicalDevice.identifier());
    if (timestamp == null) {
      return OptionalLong.empty();
    }
    return OptionalLong.of(timestamp);
  }

  @Override
  public Mergeable createRequest(PhysicalDevice physicalDevice) {
    // Returns the stored baseline instance itself, the same object that onTransferStart merges
    // into.
    Mergeable snapshot = this.baselines.get(physicalDevice.identifier());
    if (snapshot == null) {
      throw new IllegalArgumentException(
          "Peldevik data are not prepared for: " + physicalDevice.identifier());
    }
    return snapshot;
  }

  @Override
  public void removeTarget(app.connection.EventSink.EventSinkTarget target) {
    this.targets.remove(target);
  }

  @Override
  public void onTransferEnd(AssociationId associationId, PhysicalDevice physicalDevice,
      Mergeable data, long timestamp) {
    // The frame is treated as complete: events come only from its own keys, and it becomes the new
    // baseline without any merge.
    DataEntry.PhysEntry entry = DataEntry.PhysEntry.create(2, physicalDevice);
    data.accept(new EventVisitor(entry, timestamp));
    // Uses the update hooks rather than the merge hooks, with no previous baseline passed.
    switch (physicalDevice.type()) {
      case Peldevik:
      case BlackPeldevik:
        this.connectivity.updatePeldevik(physicalDevice, data);
        break;
      case PeldevikBoost:
        this.connectivity.updatePeldevikBoost(physicalDevice, data);
        break;
      case SmartSwitcher:
        this.connectivity.updateSwitcher(physicalDevice, data);
        break;
      case Voltmeter:
        this.connectivity.updateVoltmeter(physicalDevice, data);
        break;
    }
    this.store.onEvent(DeviceEvent.of(associationId, timestamp, data));
    // Replaces the baseline, so keys absent from this frame are no longer available as fallbacks
    // for later partial frames.
    this.baselines.put(physicalDevice.identifier(), data);
    this.timestamps.put(physicalDevice.identifier(), timestamp);
    RemoteIdVisitor remoteIdVisitor = new RemoteIdVisitor();
    data.accept(remoteIdVisitor);
    // May be null; updateRemoteAccess then treats it as accepted and may pin the device.
    HubRemoteId remote = remoteIdVisitor.getRemoteId();
    this.connectivity.updateRemoteId(physicalDevice, remote);
    boolean needsRefresh = this.connectivity.needsRefresh(physicalDevice);
    updateRemoteAccess(physicalDevice, remote, needsRefresh);
  }

  /**
   * Callbacks that the service uses to list and resolve devices, to check device and remote state,
   * and to pass each frame on for per-type processing.
   */
  public interface DataFilter {
    void updateRemoteId(PhysicalDevice physicalDevice, HubRemoteId remoteId);

    void mergePeldevik(PhysicalDevice physicalDevice, Mergeable info, Mergeable previous);

    void mergePeldevikBoost(PhysicalDevice physicalDevice, Mergeable info, Mergeable previous);

    void updatePeldevik(PhysicalDevice physicalDevice, Mergeable info);

    void updatePeldevikBoost(PhysicalDevice physicalDevice, Mergeable info);

    void updateVoltmeter(PhysicalDevice physicalDevice, Mergeable info);

    void updateSwitcher(PhysicalDevice physicalDevice, Mergeable info);

    /**
     * An empty result makes the service skip the multiplexer in seeding, releasing and registry
     * callbacks.
     */
    Optional<PhysicalDevice> resolveMultiplexer(HostedDevice multiplexer);

    boolean isValidRemote(HubRemoteId remoteId);

    /**
     * Consulted only for multiplexer hosts, in prepareDevices and in the listener's onAdded.
     */
    boolean isDisabled(HostedDevice multiplexer);

    boolean isActive(HostedDevice hostedDevice);

    boolean needsRefresh(PhysicalDevice physicalDevice);

    Collection<HostedDevice> hostedDevices(Set<DeviceCategory> categories,
        Set<PhysicalDeviceType> types);
  }

  // Tells whether a frame carries none of the grouped attributes, in which case the
  // baseline is sent as a whole instead of a diff.
  private static final class ProbeVisitor implements RecordVisitor {
    /**
     * Stays false until a visit method runs; if more than one record is visited, the last one
     * decides.
     */
    public boolean result;

    private ProbeVisitor() {}

    @Override
    public void visitSwitcher(SwitcherAttributes info) {
      // Example: keys {2, 12} set the flag, so result is false; keys {12} alone give true.
      boolean flag = info.hasAttribute(2) || info.hasAttribute(3);
      this.result = info.getKeys().isEmpty() || !flag;
    }

    @Override
    public void visitVoltmeter(VoltmeterAttributes info) {
      // The same four keys that buildVoltmeterEventWith folds into one ChargeStatusEvent.
      boolean flag = info.hasAttribute(2) || info.hasAttribute(6)
          || info.hasAttribute(7) || info.hasAttribute(8);
      this.result = info.getKeys().isEmpty() || !flag;
    }

    @Override
    public void visitPeldevik(PeldevikAttributes info) {
      boolean flag = false;
      // Only keys that appear both in ConfigKeys.VALUES and in this case list are checked; a listed
      // key missing from ConfigKeys.VALUES never sets the flag.
      for (int key : ConfigKeys.VALUES) {
        switch (key) {
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
          case 10:
          case 11:
          case 12:
          case 21:
          case 24:
          case 25:
          case 26:
          case 43:
            if (info.hasAttribute(key)) {
              flag = true;
            }
            break;
            default:
        }
      }
      this.result = info.getKeys().isEmpty() || !flag;
    }

    @Override
    public void visitSmartBat(SmartBatAttributes info) {
      // Any key at all makes this false, so SnapshotVisitor is chosen for this record type only on
      // an empty frame, which its Conditions.check relies on.
      this.result = info.getKeys().isEmpty();
    }

    @Override
    public void visitSmartLi(SmartLiAttributes info) {
      this.result = info.getKeys().isEmpty();
    }

    @Override
    public void visitExtended(ExtendedRecord info) {
      boolean flag = false;
      // Only ids that appear in ExtendedAttributeIds.ids and in 2 to 7 can set the flag.
      for (int key : ExtendedAttributeIds.ids) {
        switch (key) {
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
            if (info.hasAttribute(key)) {
              flag = true;
            }
            break;
            default:
        }
      }
      this.result = info.getKeys().isEmpty() || !flag;
    }

    @Override
    public void visitPir(PirRecord info) {
      // Same rule as visitSmartBat: only an empty frame yields true.
      this.result = info.getKeys().isEmpty();
    }
  }

  /**
   * Reads the text attribute that carries the remote id, at a key that differs per record type,
   * and records whether one was present.
   */
  private static class RemoteIdVisitor extends FrameVisitorBase {
    private String remoteId;
    private boolean found;

    private RemoteIdVisitor() {}

    @Override
    public void visitSwitcher(SwitcherAttributes swAttrs) {
      if (swAttrs.hasAttribute(12)) {
        this.remoteId = swAttrs.getText(12);
        this.found = true;
      }
    }

    @Override
    public void visitVoltmeter(VoltmeterAttributes vmAttrs) {
      if (vmAttrs.hasAttribute(9)) {
        this.remoteId = vmAttrs.getText(9);
        this.found = true;
      }
    }

    @Override
    public void visitPeldevik(PeldevikAttributes moonAttrs) {
      if (moonAttrs.hasAttribute(48)) {
        this.remoteId = moonAttrs.getText(48);
        this.found = true;
      }
    }

    @Override
    public void visitSmartBat(SmartBatAttributes batAttrs) {
      if (batAttrs.hasAttribute(11)) {
        this.remoteId = batAttrs.getText(11);
        this.found = true;
      }
    }

    @Override
    public void visitSmartLi(SmartLiAttributes liAttrs) {
      if (liAttrs.hasAttribute(19)) {
        this.remoteId = liAttrs.getText(19);
        this.found = true;
      }
    }

    @Override
    public void visitExtended(ExtendedRecord extAttrs) {
      if (extAttrs.hasAttribute(22)) {
        this.remoteId = extAttrs.getText(22);
        this.found = true;
      }
    }

    @Override
    public void visitPir(PirRecord pirAttrs) {
      // A PIR record carries no remote id here and resets anything found earlier in the same walk.
      this.remoteId = null;
      this.found = false;
    }

    public HubRemoteId getRemoteId() {
      // Returns null when nothing was found, which callers pass on to the filter as is.
      return this.remoteId != null ? HubRemoteId.of(this.remoteId) : null;
    }

    public boolean isFound() {
      return this.found;
    }
  }

  /**
   * Passes the baseline to the grouped builders so that group members absent from the frame are
   * taken from it. The cast requires the baseline to have the same record class as the frame, or
   * it throws ClassCastException.
   */
  private final class DiffVisitor extends EventVisitor {
    private final Mergeable baseline;

    private DiffVisitor(DataEntry entry, long timestamp, Mergeable baseline) {
      super(entry, timestamp);
      this.baseline = baseline;
    }

    @Override
    protected TimedEvent buildPeldevikEvent(PeldevikAttributes values, Set<Integer> changes, int key) {
      // Example: a Peldevik frame with only key 5 yields a ModelEvent whose keys 4 and 6 come from
      // the baseline.
      return buildPeldevikEventWith(values, (PeldevikAttributes) this.baseline, changes, key);
    }

    @Override
    protected TimedEvent buildExtendedEvent(ExtendedRecord values, Set<Integer> changes, int key) {
      return buildExtendedEventWith(values, (ExtendedRecord) this.baseline, changes, key);
    }

    @Override
    protected TimedEvent buildSmartLiEvent(SmartLiAttributes values, Set<Integer> changes,
        int key) {
      return buildSmartLiEventWith(values, (SmartLiAttributes) this.baseline, changes, key);
    }

    @Override
    protected TimedEvent buildVoltmeterEvent(VoltmeterAttributes values, Set<Integer> changes,
        int key) {
      return buildVoltmeterEventWith(values, (VoltmeterAttributes) this.baseline, changes, key);
    }
  }

  /**
   * Ignores the frame's values and sends one event per record, built from the baseline at a fixed
   * key. PIR records are not overridden and so go through the normal per-key path.
   */
  private final class SnapshotVisitor extends EventVisitor {
    private final Mergeable baseline;

    private SnapshotVisitor(DataEntry entry, long timestamp, Mergeable baseline) {
      super(entry, timestamp);
      this.baseline = baseline;
    }

    @Override
    public void visitSwitcher(SwitcherAttributes values) {
      // Key 2 gives the first ToggleEvent from the baseline; the baseline's key 3 is not sent on
      // this path.
      TimedEvent event = buildSwitcherEvent((SwitcherAttributes) this.baseline, 2);
      for (EventSink sink : RealtimeDataService.this.sinks) {
        sink.sendAll(event);
      }
    }

    @Override
    public void visitVoltmeter(VoltmeterAttributes values) {
      TimedEvent event =
          buildVoltmeterEvent((VoltmeterAttributes) this.baseline, Collections.emptySet(), 2);
      for (EventSink sink : RealtimeDataService.this.sinks) {
        sink.sendAll(event);
      }
    }

    @Override
    public void visitPeldevik(PeldevikAttributes values) {
      // Key 3 gives a BooleanEvent from the baseline; the other Peldevik groups are not sent on
      // this path.
      TimedEvent event =
          buildPeldevikEvent((PeldevikAttributes) this.baseline, Collections.emptySet(), 3);
      for (EventSink sink : RealtimeDataService.this.sinks) {
        sink.sendAll(event);
      }
    }

    @Override
    public void visitSmartBat(SmartBatAttributes values) {
      // Holds on the path from onTransferStart, because ProbeVisitor picks this visitor for this
      // record type only when the frame has no keys.
      Conditions.check(values.getKeys().isEmpty());
      TimedEvent event = buildSmartBatEvent((SmartBatAttributes) this.baseline, 5);
      for (EventSink sink : RealtimeDataService.this.sinks) {
        sink.sendAll(event);
      }
    }

    @Override
    public void visitSmartLi(SmartLiAttributes values) {
      Conditions.check(values.getKeys().isEmpty());
      TimedEvent event =
          buildSmartLiEvent((SmartLiAttributes) this.baseline, Collections.emptySet(), 6);
      for (EventSink sink : RealtimeDataService.this.sinks) {
        sink.sendAll(event);
      }
    }

    @Override
    public void visitExtended(ExtendedRecord values) {
      TimedEvent event =
          buildExtendedEvent((ExtendedRecord) this.baseline, Collections.emptySet(), 3);
      for (EventSink sink : RealtimeDataService.this.sinks) {
        sink.sendAll(event);
      }
    }
  }

  /**
   * Builds events from the record's own keys, stamping each with the physical entry and timestamp
   * it was built with, and sends the whole batch to every sink.
   */
  private class EventVisitor extends FrameVisitorBase {
    private final DataEntry entry;
    private final long timestamp;

    private EventVisitor(DataEntry entry, long timestamp) {
      this.entry = entry;
      this.timestamp = timestamp;
    }

    @Override
    public void visitSwitcher(SwitcherAttributes values) {
      // Each key is mapped independently; keys with no event give null and are filtered out.
      TimedEvent[] events =
          ((Set<Integer>) values.getKeys()).stream().mapToInt(Integer::intValue)
              .mapToObj(key -> buildSwitcherEvent(values, key)).filter(Objects::nonNull)
              .toArray(TimedEvent[]::new);
      // No sink is called for a frame that produced no events.
      if (events.length > 0) {
        for (EventSink sink : RealtimeDataService.this.sinks) {
          sink.sendAll(events);
        }
      }
    }

    @Override
    public void visitVoltmeter(VoltmeterAttributes values) {
      Set<Integer> changes = values.getKeys();
      HashSet<Integer> keys = new HashSet<>(changes);
      // Same grouping scheme as visitPeldevik: one ChargeStatusEvent per frame for keys 2, 6, 7 and
      // 8.
      TimedEvent[] events =
          changes.stream().filter(keys::contains)
              .mapToInt(Integer::intValue).mapToObj(key -> buildVoltmeterEvent(values, keys, key))
              .filter(Objects::nonNull).toArray(TimedEvent[]::new);
      if (events.length > 0) {
        for (EventSink sink : RealtimeDataService.this.sinks) {
          sink.sendAll(events);
        }
      }
    }

    @Override
    public void visitPeldevik(PeldevikAttributes values) {
      Set<Integer> changes = values.getKeys();
      HashSet<Integer> keys = new HashSet<>(changes);
      // The stream walks the original key set while the builders remove whole groups from the copy
      // in keys, so filter(keys::contains) skips siblings already folded into one event. Example:
      // a Peldevik frame with keys {4, 5, 6} yields one ModelEvent from key 4, and keys 5 and 6 are
      // then filtered out. Removing from getKeys() itself while streaming over it could throw
      // ConcurrentModificationException.
      TimedEvent[] events =
          changes.stream().filter(keys::contains)
              .mapToInt(Integer::intValue).mapToObj(key -> buildPeldevikEvent(values, keys, key))
              .filter(Objects::nonNull).toArray(TimedEvent[]::new);
      if (events.length > 0) {
        for (EventSink sink : RealtimeDataService.this.sinks) {
          sink.sendAll(events);
        }
      }
    }

    @Override
    public void visitSmartBat(SmartBatAttributes values) {
      // Unknown keys make buildSmartBatEvent throw, which aborts this stream, so no event from the
      // record is sent.
      TimedEvent[] events =
          ((Set<Integer>) values.getKeys()).stream().mapToInt(Integer::intValue)
              .mapToObj(key -> buildSmartBatEvent(values, key)).filter(Objects::nonNull)
              .toArray(TimedEvent[]::new);
      if (events.length > 0) {
        for (EventSink sink : RealtimeDataService.this.sinks) {
          sink.sendAll(events);
        }
      }
    }

    @Override
    public void visitSmartLi(SmartLiAttributes values) {
      Set<Integer> changes = values.getKeys();
      HashSet<Integer> keys = new HashSet<>(changes);
      // Same grouping scheme as visitPeldevik; keys 15 to 18 yield a single TemperaturesEvent.
      TimedEvent[] events =
          changes.stream().filter(keys::contains)
              .mapToInt(Integer::intValue).mapToObj(key -> buildSmartLiEvent(values, keys, key))
              .filter(Objects::nonNull).toArray(TimedEvent[]::new);
      if (events.length > 0) {
        for (EventSink sink : RealtimeDataService.this.sinks) {
          sink.sendAll(events);
        }
      }
    }

    @Override
    public void visitExtended(ExtendedRecord values) {
      Set<Integer> changes = values.getKeys();
      HashSet<Integer> keys = new HashSet<>(changes);
      // Same grouping scheme as visitPeldevik; keys 2 to 6 yield a single MultiEvent.
      TimedEvent[] events =
          changes.stream().filter(keys::contains)
              .mapToInt(Integer::intValue).mapToObj(key -> buildExtendedEvent(values, keys, key))
              .filter(Objects::nonNull).toArray(TimedEvent[]::new);
      if (events.length > 0) {
        for (EventSink sink : RealtimeDataService.this.sinks) {
          sink.sendAll(events);
        }
      }
    }

    @Override
    public void visitPir(PirRecord values) {
      // Key 1 is dropped as null, and keys other than 1 to 3 throw, as described in buildPirEvent.
      TimedEvent[] events =
          ((Set<Integer>) values.getKeys()).stream().mapToInt(Integer::intValue)
              .mapToObj(key -> buildPirEvent(values, key)).filter(Objects::nonNull)
              .toArray(TimedEvent[]::new);
      if (events.length > 0) {
        for (EventSink sink : RealtimeDataService.this.sinks) {
          sink.sendAll(events);
        }
      }
    }

    /**
     * Example: 3 maps to 1, and any other code, including 0 or a negative one, maps to 0.
     */
    private int mapCode(int code) {
      switch (code) {
        case 3:
          return 1;
      }
      return 0;
    }

    // Lists the slot codes whose bit is set in the given mask.
    private List<Integer> decodeSlots(int value) {
      List<Integer> result = ListUtils.newList();
      // A zero mask returns the empty list without walking SlotCodes.codes.
      if (value == 0) {
        return result;
      }
      // Only the listed codes are tested. Example: if the codes include 1 and 3, a mask of 10
      // (binary 1010) yields [1, 3]. Java uses only the low five bits of a shift count, so a code
      // of 32 or more tests bit code modulo 32.
      for (int bit : SlotCodes.codes) {
        if (((1 << bit) & value) != 0) {
          result.add(bit);
        }
      }
      return result;
    }

    protected final TimedEvent buildPirEvent(PirRecord attributes, int key) {
      switch (key) {
        case 1:
          return null;
        case 2:
          return new VoltageEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 3:
          // The stored value is read as epoch milliseconds and shown in the JVM's default zone, so
          // the same record gives different local times on hosts set to different zones.
          return new TimestampEvent(this.entry, this.timestamp,
              LocalDateTime.ofInstant(Instant.ofEpochMilli(attributes.getLong(key)),
                  ZoneId.systemDefault()));
      }
      // An unknown key throws, which aborts the whole stream, so nothing is sent for this record.
      // The Peldevik, Extended and Switcher builders drop unknown keys by returning null instead.
      throw new IllegalStateException("Unexpected value: " + key);
    }

    protected TimedEvent buildPeldevikEvent(PeldevikAttributes attributes, Set<Integer> values,
        int key) {
      // The base visitor has no fallback, so every group member is read from the frame itself.
      return buildPeldevikEventWith(attributes, null, values, key);
    }

    protected TimedEvent buildExtendedEvent(ExtendedRecord attributes, Set<Integer> values,
        int key) {
      return buildExtendedEventWith(attributes, null, values, key);
    }

    protected TimedEvent buildExtendedEventWith(ExtendedRecord attributes, ExtendedRecord baseline,
        Set<Integer> values, int key) {
      // values is the working copy of the frame's keys; removing the members of a group stops the
      // calling stream from building the same group again for a sibling key.
      switch (key) {
        case 1:
          values.remove(key);
          return null;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
          values.remove(3);
          values.remove(5);
          values.remove(6);
          values.remove(2);
          values.remove(4);
          // Each member falls back to the baseline only when the frame lacks it and a baseline
          // exists. Example: frame {3} with a baseline takes the first value from the frame and
          // the other four from the baseline.
          int soc = !attributes.hasAttribute(3) && baseline != null
              ? baseline.getInt(3) : attributes.getInt(3);
          int chgStatus = !attributes.hasAttribute(5) && baseline != null
              ? baseline.getInt(5) : attributes.getInt(5);
          Temperature thermo = !attributes.hasAttribute(6) && baseline != null
              ? baseline.getReading(6) : attributes.getReading(6);
          int cellMin = !attributes.hasAttribute(2) && baseline != null
              ? baseline.getInt(2) : attributes.getInt(2);
          int cellMax = !attributes.hasAttribute(4) && baseline != null
              ? baseline.getInt(4) : attributes.getInt(4);
          return new MultiEvent(this.entry, this.timestamp, soc, chgStatus, thermo, cellMin,
              cellMax);
        case 7:
          values.remove(7);
          // The same value is sent raw and also decoded into its list of slot codes.
          int addr = attributes.getInt(7);
          return new ListEvent(this.entry, this.timestamp, addr, decodeSlots(addr));
      }
      return null;
    }

    protected TimedEvent buildPeldevikEventWith(PeldevikAttributes attributes,
        PeldevikAttributes baseline, Set<Integer> values, int key) {
      switch (key) {
        case 1:
          values.remove(key);
          return null;
        case 2:
          values.remove(key);
          return new IntEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 3:
          values.remove(key);
          return new BooleanEvent(this.entry, this.timestamp, attributes.getBoolean(key));
        case 4:
        case 5:
        case 6:
          // Three groups of three keys each become one ModelEvent: 4 to 6 with 1, 7 to 9 with 0,
          // and 10 to 12 with 2. Within each group, ElectricValues.create receives the middle key
          // first, then the lowest, then the highest.
          values.remove(5);
          values.remove(4);
          values.remove(6);
          ElectricValues out = ElectricValues.create(
              !attributes.hasAttribute(5) && baseline != null
                  ? baseline.getInt(5) : attributes.getInt(5),
              !attributes.hasAttribute(4) && baseline != null
                  ? baseline.getInt(4) : attributes.getInt(4),
              !attributes.hasAttribute(6) && baseline != null
                  ? baseline.getInt(6) : attributes.getInt(6));
          return new ModelEvent(this.entry, this.timestamp, out, 1);
        case 7:
        case 8:
        case 9:
          values.remove(8);
          values.remove(7);
          values.remove(9);
          ElectricValues outputs = ElectricValues.create(
              !attributes.hasAttribute(8) && baseline != null
                  ? baseline.getInt(8) : attributes.getInt(8),
              !attributes.hasAttribute(7) && baseline != null
                  ? baseline.getInt(7) : attributes.getInt(7),
              !attributes.hasAttribute(9) && baseline != null
                  ? baseline.getInt(9) : attributes.getInt(9));
          return new ModelEvent(this.entry, this.timestamp, outputs, 0);
        case 10:
        case 11:
        case 12:
          values.remove(11);
          values.remove(10);
          values.remove(12);
          ElectricValues in = ElectricValues.create(
              !attributes.hasAttribute(11) && baseline != null
                  ? baseline.getInt(11) : attributes.getInt(11),
              !attributes.hasAttribute(10) && baseline != null
                  ? baseline.getInt(10) : attributes.getInt(10),
              !attributes.hasAttribute(12) && baseline != null
                  ? baseline.getInt(12) : attributes.getInt(12));
          return new ModelEvent(this.entry, this.timestamp, in, 2);
        case 21:
          values.remove(key);
          return new CountEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 24:
        case 25:
        case 26:
          values.remove(24);
          values.remove(25);
          values.remove(26);
          // Key 24 goes through mapCode. Keys 25 and 26 fall back to the baseline only when the
          // baseline has them, and are otherwise null. Example: frame {24} whose baseline lacks 26
          // gives the frame's code, the baseline's 25 and a null.
          return new TimeRangeEvent(this.entry, this.timestamp,
              mapCode(!attributes.hasAttribute(24) && baseline != null
                  ? baseline.getInt(24) : attributes.getInt(24)),
              attributes.hasAttribute(25)
                  ? attributes.getLocalTime(25)
                  : baseline != null && baseline.hasAttribute(25)
                      ? baseline.getLocalTime(25) : null,
              attributes.hasAttribute(26)
                  ? attributes.getLocalTime(26)
                  : baseline != null && baseline.hasAttribute(26)
                      ? baseline.getLocalTime(26) : null);
        case 43:
          values.remove(key);
          return new ReportEvent(this.entry, this.timestamp, attributes.getReading(key));
      }
      // Keys outside the listed cases produce no event and are left in values; the stream still
      // skips them because each key is visited once.
      return null;
    }

    /**
     * No key set is needed because nothing is grouped. Keys 6, 9 and 10 all yield a CapacityEvent
     * and differ only in the last argument: 1, 2 and 0 respectively.
     */
    protected final TimedEvent buildSmartBatEvent(SmartBatAttributes attributes, int key) {
      switch (key) {
        case 1:
        case 11:
          return null;
        case 2:
          return new VoltageEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 3:
          return new CurrentEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 4:
          return new ReportEvent(this.entry, this.timestamp, attributes.getReading(key));
        case 5:
          return new StateOfChargeEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 6:
          return new CapacityEvent(this.entry, this.timestamp, attributes.getInt(key), 1);
        case 7:
          return new AtteEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 8:
          return new CycleCountEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 9:
          return new CapacityEvent(this.entry, this.timestamp, attributes.getInt(key), 2);
        case 10:
          return new CapacityEvent(this.entry, this.timestamp, attributes.getInt(key), 0);
        case 12:
          // The boxed list is mutable here, while the SmartLi builder collects into an
          // unmodifiable list.
          List<Integer> voltages = Arrays.stream(attributes.getIntArray(key)).boxed()
              .collect(Collectors.toList());
          return new VoltagesEvent(this.entry, this.timestamp, voltages);
      }
      // An unknown key throws, which aborts visitSmartBat's stream, so no event from the record
      // reaches the sinks.
      throw new IllegalStateException("Unexpected value: " + key);
    }

    protected TimedEvent buildSmartLiEvent(SmartLiAttributes attributes, Set<Integer> values,
        int key) {
      return buildSmartLiEventWith(attributes, null, values, key);
    }

    protected TimedEvent buildSmartLiEventWith(SmartLiAttributes attributes,
        SmartLiAttributes baseline, Set<Integer> values, int key) {
      switch (key) {
        case 1:
        case 12:
        case 19:
          // These keys are consumed with no event; 19 is the key RemoteIdVisitor reads the remote
          // id from.
          values.remove(key);
          return null;
        case 2:
          values.remove(key);
          return new VoltageEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 3:
          values.remove(key);
          List<Integer> voltages = Arrays.stream(attributes.getIntArray(key)).boxed()
              .collect(Collectors.toUnmodifiableList());
          return new VoltagesEvent(this.entry, this.timestamp, voltages);
        case 4:
          values.remove(key);
          return new CurrentEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 5:
          values.remove(key);
          return new TemperatureArrayEvent(this.entry, this.timestamp, attributes.getReadings(key));
        case 6:
          values.remove(key);
          return new StateOfChargeEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 7:
          values.remove(key);
          return new CapacityEvent(this.entry, this.timestamp, attributes.getInt(key), 1);
        case 8:
          values.remove(key);
          return new AtteEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 9:
          values.remove(key);
          return new FlagEvent(this.entry, this.timestamp, attributes.getBoolean(key));
        case 10:
          values.remove(key);
          return new StateEvent(this.entry, this.timestamp, attributes.getBoolean(key));
        case 11:
          values.remove(key);
          return new CapacityEvent(this.entry, this.timestamp, attributes.getInt(key), 0);
        case 13:
          values.remove(key);
          return new CycleCountEvent(this.entry, this.timestamp, attributes.getInt(key));
        case 14:
          values.remove(key);
          return new CapacityEvent(this.entry, this.timestamp, attributes.getInt(key), 2);
        case 15:
        case 16:
        case 17:
        case 18:
          // The four readings form one event; example: frame {16} with a baseline takes 16 from
          // the frame and 15, 17 and 18 from the baseline.
          values.remove(15);
          values.remove(16);
          values.remove(17);
          values.remove(18);
          return new TemperatureQuadEvent(this.entry, this.timestamp,
              !attributes.hasAttribute(15) && baseline != null
                  ? baseline.getReading(15) : attributes.getReading(15),
              !attributes.hasAttribute(16) && baseline != null
                  ? baseline.getReading(16) : attributes.getReading(16),
              !attributes.hasAttribute(17) && baseline != null
                  ? baseline.getReading(17) : attributes.getReading(17),
              !attributes.hasAttribute(18) && baseline != null
                  ? baseline.getReading(18) : attributes.getReading(18));
      }
      // An unknown key throws, which aborts visitSmartLi's stream, so none of that frame's events
      // are sent.
      throw new IllegalStateException("Unexpected value: " + key);
    }

    /**
     * Keys 2 and 3 map to ToggleEvent with 1 and 2; other keys return null and are dropped by the
     * caller.
     */
    protected final TimedEvent buildSwitcherEvent(SwitcherAttributes attributes, int key) {
      switch (key) {
        case 2:
          return new ToggleEvent(this.entry, this.timestamp, 1, attributes.getBoolean(key));
        case 3:
          return new ToggleEvent(this.entry, this.timestamp, 2, attributes.getBoolean(key));
      }
      return null;
    }

    protected TimedEvent buildVoltmeterEvent(VoltmeterAttributes attributes, Set<Integer> changes,
        int key) {
      return buildVoltmeterEventWith(attributes, null, changes, key);
    }

    protected final TimedEvent buildVoltmeterEventWith(VoltmeterAttributes attributes,
        VoltmeterAttributes baseline, Set<Integer> values, int key) {
      switch (key) {
        case 1:
          values.remove(key);
          return null;
        case 2:
        case 6:
        case 7:
        case 8:
          // The constructor receives the values in the order 2, 7, 6, 8, not in key order; the
          // last one is read as a boolean.
          values.remove(2);
          values.remove(6);
          values.remove(7);
          values.remove(8);
          return new ChargeStatusEvent(this.entry, this.timestamp,
              !attributes.hasAttribute(2) && baseline != null
                  ? baseline.getInt(2) : attributes.getInt(2),
              !attributes.hasAttribute(7) && baseline != null
                  ? baseline.getInt(7) : attributes.getInt(7),
              !attributes.hasAttribute(6) && baseline != null
                  ? baseline.getInt(6) : attributes.getInt(6),
              !attributes.hasAttribute(8) && baseline != null
                  ? baseline.getBoolean(8) : attributes.getBoolean(8));
        case 3:
        case 4:
        case 5:
        case 9:
          // This group is consumed with no event, so these keys never cause the unknown-key
          // exception below.
          values.remove(3);
          values.remove(4);
          values.remove(5);
          values.remove(9);
          return null;
      }
      // Any key outside 1 to 9 throws and aborts visitVoltmeter's stream for the whole frame.
      throw new IllegalStateException("Unexpected value: " + key);
    }
  }

  /**
   * Reacts to session registry callbacks for polled hosted devices by telling the tracker to
   * resume or remove them, and on reset also drops the device's baseline and timestamp.
   */
  class DeviceEventListener extends SessionRegistry.NoOpRegistryListener {
    private final RealtimeDataService service;

    @Override
    public void onCreated(HostedDevice hostedDevice) {
      // A newly created polled device is handed to the tracker's onRemove.
      if (this.service.isPolledHosted(hostedDevice)) {
        Optional<PhysicalDevice> hostedPhysical = this.service.resolvePhysical(hostedDevice);
        hostedPhysical.ifPresent(this::releaseDevice);
      }
    }

    @Override
    public void onAdded(HostedDevice hostedDevice) {
      // Disabled multiplexers are ignored before the polled check, matching how prepareDevices
      // skips them.
      if (hostedDevice.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer
          && this.service.connectivity.isDisabled(hostedDevice)) {
        return;
      }
      if (this.service.isPolledHosted(hostedDevice)) {
        Optional<PhysicalDevice> hostedPhysical = this.service.resolvePhysical(hostedDevice);
        DeviceCallbacks associationTracker = this.service.tracker;
        hostedPhysical.ifPresent(associationTracker::onResume);
      }
    }

    @Override
    public void onUpdated(HostedDevice hostedDevice) {
      if (this.service.isPolledHosted(hostedDevice)) {
        Optional<PhysicalDevice> hostedPhysical = this.service.resolvePhysical(hostedDevice);
        hostedPhysical.ifPresent(this::releaseDeviceOnUpdate);
      }
    }

    /**
     * Only an inactive device is resumed on deletion; the stored baseline is kept.
     */
    @Override
    public void onDeleted(HostedDevice hostedDevice) {
      if (!this.service.isPolledHosted(hostedDevice)) {
        return;
      }
      if (!this.service.connectivity.isActive(hostedDevice)) {
        Optional<PhysicalDevice> hostedPhysical = this.service.resolvePhysical(hostedDevice);
        DeviceCallbacks associationTracker = this.service.tracker;
        hostedPhysical.ifPresent(associationTracker::onResume);
      }
    }

    @Override
    public void onMove(HostedDevice hostedDevice, PhysicalDevice physical) {
      // Filters on the physical type it is given, without the category check used by the other
      // callbacks.
      if (this.service.isPolledType(physical)) {
        this.service.resolvePhysical(hostedDevice).ifPresent(this::releaseDeviceOnMove);
      }
    }

    @Override
    public void onReset(HostedDevice hostedDevice) {
      if (!this.service.isPolledHosted(hostedDevice)) {
        return;
      }
      // Unlike the other callbacks, this also drops the device's baseline and timestamp.
      this.service.resolvePhysical(hostedDevice).ifPresent(this::forgetDevice);
    }

    private void releaseDevice(PhysicalDevice physicalDevice) {
      this.service.untrack(physicalDevice);
    }

    // Used by OwnerDeviceConsumer.
    static void removeDevice(DeviceEventListener listener, PhysicalDevice physicalDevice) {
      listener.releaseDevice(physicalDevice);
    }

    // Used by ConnectionMessageConsumer, SnapshotMessageConsumer and StatusMessageConsumer.
    static void onConnectionMessage(DeviceEventListener listener, PhysicalDevice physicalDevice) {
      listener.releaseDevice(physicalDevice);
    }

    static void onSnapshotMessage(DeviceEventListener listener, PhysicalDevice physicalDevice) {
      // Ends in the same untrack call as onConnectionMessage and onStatusMessage.
      listener.releaseDeviceOnUpdate(physicalDevice);
    }

    static void onStatusMessage(DeviceEventListener listener, PhysicalDevice physicalDevice) {
      listener.releaseDeviceOnMove(physicalDevice);
    }

    private void releaseDeviceOnUpdate(PhysicalDevice physicalDevice) {
      // Same single untrack call as releaseDevice and releaseDeviceOnMove.
      this.service.untrack(physicalDevice);
    }

    private void releaseDeviceOnMove(PhysicalDevice physicalDevice) {
      this.service.untrack(physicalDevice);
    }

    private void forgetDevice(PhysicalDevice physicalDevice) {
      // After this, onTransferStart throws for the device until a new baseline arrives,
      // createRequest throws, and the next onTransfer notifies the targets again.
      this.service.untrack(physicalDevice);
      this.service.baselines.remove(physicalDevice.identifier());
      this.service.timestamps.remove(physicalDevice.identifier());
    }

    /**
     * Holds the outer service explicitly, so the static helpers above can be called with any
     * listener instance.
     */
    DeviceEventListener(RealtimeDataService service) {
      this.service = service;
    }
  }
}
