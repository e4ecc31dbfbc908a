/*
 * Incoming timed events reach the inner message handler, which resolves the hosted device and
 * lazily creates its DeviceState and Sample. Visitors then copy changed fields into them and
 * collect the ids of devices whose data changed. After each send or sendAll call, those ids go to
 * scheduleReport, which keeps at most one live 500 ms task per device. When a task fires,
 * notification moves to the injected executor and every registered callback receives the id.
 * openSession and findDevice read the same maps for callers, start wires the registry, network and
 * Bluetooth listeners and the poll trigger, and stop undoes that and shuts the scheduler down.
 */
package app.device.sync;

import app.ble.event.BleEventAdapter;
import app.ble.event.ConfigInProgressEvent;
import app.ble.event.ReportEvent;
import app.ble.event.SignalEvent;
import app.codec.DeviceLink;
import app.connection.SessionRegistry;
import app.device.ControllerStatusMapper;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.events.BooleanEvent;
import app.events.CountEvent;
import app.events.EventVisitor;
import app.events.IntEvent;
import app.events.ItemEvent;
import app.events.ModelEvent;
import app.events.ProfileEvent;
import app.events.SensorEvent;
import app.events.TimeRangeEvent;
import app.events.TimestampEvent;
import app.events2.IntValueEvent;
import app.events2.ListEvent;
import app.events2.MultiEvent;
import app.events2.ObjectEvent;
import app.events2.StringEvent;
import app.braromex.ChargeStage;
import app.braromex.ControllerService;
import app.braromex.ControllerState;
import app.braromex.PeldevikControllerProfile;
import app.braromex.PeldevikGroup;
import app.braromex.ProfileWriter;
import app.protocol2.ComponentLookup;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import com.google.common.base.Preconditions;
import collections.ListUtils;
import collections.MapFactory;
import component.Component;
import component.ConnectionType;
import component.ConnectionTypes;
import device.Device;
import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import logging.Logger2;
import polling.PollTrigger;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one DeviceState and one Sample per Peldevik controller, keyed by logical id. It updates
 * them from incoming events and tells registered callbacks about changes through a debounced
 * report per device.
 */
public final class DeviceManager
        implements DeviceLink, Component {

    /**
     * Both connection listeners keep a back-reference to this manager and read networkMonitor,
     * bluetoothMonitor and deviceStates directly, which is why those fields are package-private.
     * They are built before the constructor body runs but only read those fields from their
     * callbacks, which start registers.
     */
    private final Session.SessionListener networkLossListener =
            new NetworkLossListener(this);
    /**
     * Attached to bluetoothMonitor in start and detached in stop.
     */
    private final Timer.TimerListener networkRestoreListener =
            new NetworkRestoreListener(this);
    /**
     * Only Peldevik controllers are handled in onCreated and onAdded; onRemoved reacts to any
     * category.
     */
    private final SessionRegistry.RegistryListener deviceListener =
            new SessionRegistry.NoOpRegistryListener() {
        // Drops the cached state and tracker for this id and cancels its pending report, so the
        // next event rebuilds both through stateFor and trackerFor. Because the state is gone,
        // scheduleReport and notifyListeners also ignore the id until then.
        @Override
        public void onCreated(HostedDevice item) {
            if (item.getCategory() != DeviceCategory.PeldevikController)
                return;

            deviceStates.remove(item.getLogicalId());
            deviceTrackers.remove(item.getLogicalId());

            cancelScheduledReport(item);

            // Looks at the service's whole key list, so polling keeps running while any key
            // remains.
            if (controllerService.listAllKeys().isEmpty()) {
                pollTrigger.stop();
            }
        }

        // Only cancels a pending report; the cached state and tracker are kept.
        @Override
        public void onAdded(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.PeldevikController)
                return;

            cancelScheduledReport(device);
        }

        // Runs for every category after the superclass handling, and restarts polling whenever the
        // service still lists keys.
        @Override
        public void onRemoved(HostedDevice device) {
            super.onRemoved(device);

            if (!controllerService.listAllKeys().isEmpty()) {
                pollTrigger.start();
            }
        }
    };

    private final SessionRegistry deviceBus;
    private final ControllerService controllerService;
    private final ProfileWriter energyRecorder;
    private final PollTrigger pollTrigger;
    final Session networkMonitor;
    final Timer bluetoothMonitor;

    private final Executor executor;

    private final ScheduledExecutorService scheduler;
    /**
     * Maps a logical id to the latest report future for that device. Entries stay after the task
     * completes, because scheduleReport checks isDone instead; only cancelScheduledReport and stop
     * remove them.
     */
    private final Map scheduledTasks;

    /**
     * Callbacks added by setCallback; notifyListeners passes each of them the device id.
     */
    private final Collection listeners;
    /**
     * Maps a logical id to its DeviceState, filled by stateFor. A missing entry makes
     * scheduleReport and notifyListeners do nothing and makes openSession fall back to an empty
     * info object.
     */
    final Map deviceStates;
    /**
     * Maps a logical id to its Sample, filled by trackerFor. findDevice reads only this map, so a
     * controller appears there once an event has gone through dispatchToState or the BLE timestamp
     * visitor.
     */
    private final Map deviceTrackers;

    private final DeviceMessageHandler messageHandler;

    private final StatusResolver evaluatorFactory;

    public DeviceManager(
            SessionRegistry bus,
            ControllerService repository,
            ProfileWriter recorder,
            PollTrigger trigger,
            Session networkMonitor,
            Timer bluetoothMonitor,
            Executor executor) {
        this.deviceBus = bus;
        this.controllerService = repository;
        this.energyRecorder = recorder;
        this.pollTrigger = trigger;
        this.networkMonitor = networkMonitor;
        this.bluetoothMonitor = bluetoothMonitor;
        this.executor = executor;

        // Only holds the 500 ms report delays; the callbacks themselves run on the injected
        // executor.
        scheduler = Executors.newScheduledThreadPool(0);
        scheduledTasks = MapFactory.newMap();

        listeners = ListUtils.newList();
        deviceStates = MapFactory.newMap();
        deviceTrackers = MapFactory.newMap();

        messageHandler = new DeviceMessageHandler();
        evaluatorFactory = new StatusResolverImpl();
    }

    /**
     * Removes and cancels the device's report task with interruption. A missing task is skipped,
     * and cancelling an already finished one just returns false.
     */
    private void cancelScheduledReport(Device device) {
        Future task = (ScheduledFuture) scheduledTasks.remove(device.getLogicalId());
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Get-or-create: the new Sample is stored before it is returned, so later calls for the same
     * id share one instance.
     */
    private Sample trackerFor(Device device) {
        Sample tracker = (Sample) deviceTrackers.get(device.getLogicalId());
        if (tracker == null) {
            tracker = new Sample();
            deviceTrackers.put(device.getLogicalId(), tracker);
        }
        return tracker;
    }

    /**
     * Created lazily. Peldevik and BlackPeldevik get a BatteryState and PeldevikBoost gets a
     * SignalState; any other type throws.
     */
    private DeviceState stateFor(HostedDevice device) {
        DeviceState state = (DeviceState) deviceStates.get(device.getLogicalId());
        if (state == null) {
            switch (device.getPhysicalDevice().getCategory()) {
                case Peldevik:
                case BlackPeldevik:
                    state = new BatteryState();
                    break;
                case PeldevikBoost:
                    state = new SignalState();
                    break;
                // For a Multiplexer the physical type comes from controllerService by logical id.
                // An empty lookup throws the error built by unknownTypeError.
                case Multiplexer:
                    PhysicalDeviceType type = (PhysicalDeviceType) ((Optional<?>) controllerService.findValue(
                            device.getLogicalId())).orElseThrow(
                            () -> unknownTypeError(device));
                    switch (type) {
                        case Peldevik:
                        case BlackPeldevik:
                            state = new BatteryState();
                            break;
                        case PeldevikBoost:
                            state = new SignalState();
                            break;
                        default:
                            throw new IllegalStateException("Unsupported type: " + type);
                    }
                    break;
                default:
                    throw new IllegalStateException(
                            "Unsupported type: " + device.getPhysicalDevice().getCategory());
            }

            // Cached only after the switch succeeds, so a throwing type leaves no entry and the
            // lookup is tried again on the next event.
            deviceStates.put(device.getLogicalId(), state);
        }

        return state;
    }

    /**
     * Filter helper for findDevice that keeps a tracker entry whose key is contained in the mapped
     * group set.
     */
    private static boolean isKeyInSet(Set set, Map.Entry entry) {
        return set.contains(entry.getKey());
    }

    private static IllegalStateException unknownTypeError(HostedDevice device) {
        return new IllegalStateException(
                "Physical type is unknown for multiplexed device: " +
                        device.getLogicalId());
    }

    private void notifyListenersNow(String deviceId) {
        notifyListeners(deviceId);
    }

    /**
     * Moves notification off the scheduler thread onto the injected executor.
     */
    private void notifyListenersAsync(String deviceId) {
        executor.execute(() -> notifyListenersNow(deviceId));
    }

    /**
     * Handed to the session registry in start as the receiver of controller events. find delegates
     * to eventRouter, which is built over this handler and both visitor interfaces.
     */
    final class DeviceMessageHandler
            extends BleEventAdapter
            implements EventSink, EventVisitor, app.events2.EventVisitor {

        private final ComponentLookup eventRouter =
                ComponentLookup.ofAll(
                        this,
                        Arrays.asList(
                                EventVisitor.class,
                                app.events2.EventVisitor.class));

        /**
         * Ids changed during the current send or sendAll call. Visitors and FailureUpdater fill
         * it, and it is drained into scheduleReport at the end of the call. Because it is a set, a
         * device touched by several events in one batch gets a single scheduleReport call.
         */
        final Set pendingDevices = new HashSet();

        /**
         * True when the stored source is Bluetooth, the origin source value is 2, and the event
         * timestamp is not newer than the stored one. For example, with a stored timestamp of
         * 1000, a source-2 event at 1000 is skipped and one at 1001 is applied. It calls stateFor,
         * so even a skipped event creates the device's state.
         */
        private boolean isBluetoothRedundant(TimedEvent event) {
            HostedDevice hostedDevice = resolveDevice(event);
            DeviceState state = stateFor(hostedDevice);
            return state.getDataSourceType() == ConnectionType.Bluetooth &&
                    event.getOrigin().getSource() == 2 &&
                    state.getTimestamp() >= event.getTimestamp();
        }

        @Override
        public void send(TimedEvent event) {
            // If a visitor throws, the ids collected so far are never scheduled; this clear
            // discards them on the next call.
            pendingDevices.clear();

            if (isBluetoothRedundant(event)) return;

            // Double dispatch: the event calls back the matching visit method on this handler.
            event.apply(this);

            Iterator iterator = pendingDevices.iterator();
            while (iterator.hasNext()) {
                scheduleReport((String) iterator.next());
            }
        }

        /**
         * Redundancy is judged per event against the state as already updated by earlier events of
         * the same batch. Reports are scheduled once, after all events.
         */
        @Override
        public void sendAll(TimedEvent... events) {
            pendingDevices.clear();

            for (TimedEvent event : events) {
                if (isBluetoothRedundant(event)) continue;

                event.apply(this);
            }

            Iterator iterator = pendingDevices.iterator();
            while (iterator.hasNext()) {
                scheduleReport((String) iterator.next());
            }
        }

        /**
         * A forced signal updates only the hub strength. An unforced one updates the device
         * strength and copies it into the Sample. The method returns true only on an actual
         * change, using Objects.equals so null values compare too; for example, stored 3 and
         * forced signal 3 return false.
         */
        private boolean applyChange(
                SignalEvent event,
                DeviceState deviceState,
                Sample metricSender) {
            if (event.isForced()) {
                if (!Objects.equals(deviceState.getHubSignalStrength(), event.getSignal())) {
                    deviceState.setHubSignalStrength(event.getSignal());
                    return true;
                }
            } else {
                if (!Objects.equals(deviceState.getSignalStrength(), event.getSignal())) {
                    deviceState.setSignalStrength(event.getSignal());
                    metricSender.setSignalStrength(event.getSignal());

                    return true;
                }
            }

            return false;
        }

        /**
         * Throws through Preconditions when the origin is not a Peldevik controller; every visitor
         * relies on this.
         */
        private HostedDevice resolveDevice(TimedEvent event) {
            HostedDevice device = deviceBus.getSession(event.getOrigin());
            // The exception leaves send or sendAll, so the rest of a sendAll batch is not applied
            // and nothing is scheduled.
            Preconditions.checkState(
                    device.getCategory() == DeviceCategory.PeldevikController);
            return device;
        }

        /**
         * Common step run by most visitors before their own update: it records the connection the
         * event came through and moves the stored timestamp.
         */
        private void dispatchToState(TimedEvent event) {
            HostedDevice device = resolveDevice(event);
            DeviceState state = stateFor(device);
            Sample tracker = trackerFor(device);

            state.accept(new StateVisitor() {
                @Override
                public void visitBattery(BatteryState stateHolder) {
                    ConnectionType connectionType = ConnectionTypes.fromValue(event.getOrigin().getSource());

                    // A ConfigInProgressEvent never changes the data source. Any other event
                    // switches it to the connection it arrived on and marks the device.
                    if (!(event instanceof ConfigInProgressEvent) &&
                            !Objects.equals(connectionType, stateHolder.getDataSourceType())) {
                        stateHolder.setDataSourceType(connectionType);
                        pendingDevices.add(device.getLogicalId());
                    }

                    // A forced signal stops here, so it touches neither the timestamp nor the
                    // Sample duration.
                    if (event instanceof SignalEvent && ((SignalEvent) event).isForced()) {
                        return;
                    }

                    // Bluetooth data of a multiplexed controller does not move the timestamp here.
                    if (device.getPhysicalDevice().getCategory() == PhysicalDeviceType.Multiplexer &&
                            connectionType == ConnectionType.Bluetooth) {
                        return;
                    }

                    // Any differing timestamp is stored, older ones included, and the Sample
                    // duration is set to the same value.
                    if (event.getTimestamp() != stateHolder.getTimestamp()) {
                        stateHolder.setTimestamp(event.getTimestamp());

                        tracker.setDuration(event.getTimestamp());

                        pendingDevices.add(device.getLogicalId());
                    }
                }

                @Override
                public void visitSignal(SignalState stateHolder) {
                    ConnectionType connectionType = ConnectionTypes.fromValue(event.getOrigin().getSource());

                    if (!(event instanceof ConfigInProgressEvent) &&
                            !Objects.equals(connectionType, stateHolder.getDataSourceType())) {
                        stateHolder.setDataSourceType(connectionType);
                        pendingDevices.add(device.getLogicalId());
                    }

                    if (event instanceof SignalEvent && ((SignalEvent) event).isForced()) {
                        return;
                    }

                    if (device.getPhysicalDevice().getCategory() == PhysicalDeviceType.Multiplexer &&
                            connectionType == ConnectionType.Bluetooth) {
                        return;
                    }

                    if (event.getTimestamp() != stateHolder.getTimestamp()) {
                        stateHolder.setTimestamp(event.getTimestamp());

                        tracker.setDuration(event.getTimestamp());

                        pendingDevices.add(device.getLogicalId());
                    }
                }
            });
        }

        /**
         * The count selects the reading: 0 updates the current and max levels, 1 the voltage, and
         * 2 the min level. Any other count only goes through dispatchToState.
         */
        @Override public void visitModel(ModelEvent e) {
            HostedDevice device = resolveDevice(e);
            DeviceState state = stateFor(device);
            Sample tracker = trackerFor(device);

            dispatchToState(e);

            state.accept(new StateVisitor() {
                @Override
                public void visitBattery(BatteryState stateHolder) {
                    switch (e.getCount()) {
                        case 0:
                            Logger2.channel("info_peldevik").info(
                                    "[%s] E-Battery: %s",
                                    e.getOrigin(),
                                    e.getModel());

                            // The primary value is recorded on every count-0 event, changed or
                            // not, stamped with wall-clock time rather than the event timestamp.
                            energyRecorder.saveRecord(
                                    device.getLogicalId(),
                                    System.currentTimeMillis(),
                                    e.getModel().getPrimary());

                            if (stateHolder.getCurrentLevel() != e.getModel().getPrimary()) {
                                stateHolder.setCurrentLevel(e.getModel().getPrimary());

                                tracker.setCount(e.getModel().getPrimary());

                                pendingDevices.add(device.getLogicalId());
                            }

                            // A new max level re-derives the battery charging state, because
                            // applyModeChange compares this level with the profile's boost voltage
                            // while equalizing.
                            if (stateHolder.getMaxLevel() != e.getModel().getSecondary()) {
                                stateHolder.setMaxLevel(e.getModel().getSecondary());

                                applyModeChange(
                                        device.getLogicalId(),
                                        stateHolder,
                                        device.getPhysicalDevice().getCategory());

                                pendingDevices.add(device.getLogicalId());
                            }
                            break;
                        case 1:
                            Logger2.channel("info_peldevik").info(
                                    "[%s] E-Load: %s",
                                    e.getOrigin(),
                                    e.getModel());

                            if (stateHolder.getVoltage() != e.getModel().getPrimary()) {
                                stateHolder.setVoltage(e.getModel().getPrimary());

                                pendingDevices.add(device.getLogicalId());
                            }
                            break;
                        case 2:
                            Logger2.channel("info_peldevik").info(
                                    "[%s] E-Panel: %s",
                                    e.getOrigin(),
                                    e.getModel());

                            if (stateHolder.getMinLevel() != e.getModel().getSecondary()) {
                                stateHolder.setMinLevel(e.getModel().getSecondary());

                                pendingDevices.add(device.getLogicalId());
                            }
                            break;
                    }
                }

                // A SignalState takes nothing from model events beyond dispatchToState.
                @Override
                public void visitSignal(SignalState stateHolder) {
                }
            });
        }

        @Override public void visitCount(CountEvent e) {
            dispatchToState(e);
        }

        @Override public void visitInt(IntEvent e) {
            Logger2.channel("info_peldevik").info("[%s] State: %s", e.getOrigin(), e.getValue());

            final HostedDevice device = resolveDevice(e);
            final DeviceState state = stateFor(device);
            dispatchToState(e);

            ControllerState controllerState;
            // Mapping: 1 is Charging, 2 is Float, 3 is Equalizing, and 0 or any other value is
            // StandBy; for example, 7 becomes StandBy.
            switch (e.getValue()) {
                case 1:
                    controllerState = ControllerState.Charging;
                    break;
                case 2:
                    controllerState = ControllerState.Float;
                    break;
                case 3:
                    controllerState = ControllerState.Equalizing;
                    break;
                case 0:
                default:
                    controllerState = ControllerState.StandBy;
                    break;
            }

            // Copied into a final local so the anonymous visitor can capture it.
            final ControllerState finalControllerState = controllerState;

            state.accept(new StateVisitor() {
                @Override
                public void visitBattery(BatteryState stateHolder) {
                    // A changed state re-derives the battery charging state through
                    // applyModeChange before the device is marked.
                    if (!Objects.equals(stateHolder.getChargingState(), finalControllerState)) {
                        stateHolder.setChargingState(finalControllerState);

                        applyModeChange(
                                device.getLogicalId(),
                                stateHolder,
                                device.getPhysicalDevice().getCategory());

                        pendingDevices.add(device.getLogicalId());
                    }
                }

                @Override
                public void visitSignal(SignalState stateHolder) {
                }
            });
        }

        /**
         * Name events are ignored entirely, with no source or timestamp update.
         */
        @Override public void visitName(StringEvent e) {
        }

        @Override public void visitSize(IntValueEvent e) {
            dispatchToState(e);
        }

        @Override public void visitProfile(ProfileEvent e) {
            dispatchToState(e);
        }

        @Override public void visitTimestamp(TimestampEvent e) {
            dispatchToState(e);
        }

        @Override public void visitSensor(SensorEvent e) {
            dispatchToState(e);
        }

        @Override public void visitTimeRange(TimeRangeEvent e) {
            dispatchToState(e);
        }

        @Override public void visitFlag(BooleanEvent e) {
            Logger2.channel("info_peldevik").info("[%s] L-port %b", e.getOrigin(), e.getFlag());

            final HostedDevice device = resolveDevice(e);
            final DeviceState state = stateFor(device);
            dispatchToState(e);

            state.accept(new StateVisitor() {
                @Override
                public void visitBattery(BatteryState stateHolder) {
                    // Only a BatteryState stores this flag, as its charging flag.
                    if (stateHolder.isCharging() != e.getFlag()) {
                        stateHolder.setCharging(e.getFlag());

                        pendingDevices.add(device.getLogicalId());
                    }
                }

                @Override
                public void visitSignal(SignalState stateHolder) {
                }
            });
        }

        @Override public void visitItems(ListEvent e) {
            HostedDevice device = resolveDevice(e);
            DeviceState state = stateFor(device);

            dispatchToState(e);

            // FailureUpdater writes into this handler's pendingDevices, so its changes are
            // scheduled with the rest of the call.
            state.accept(new FailureUpdater(this, e, device));
        }

        /**
         * Ignored, with no source or timestamp update.
         */
        @Override
        public void visitValue(app.events2.IntEvent e) {
        }

        @Override public void visitItem(ItemEvent e) {
            dispatchToState(e);
        }

        /**
         * Ignored, with no source or timestamp update.
         */
        @Override public void visitPayload(ObjectEvent e) {
        }

        @Override
        public Optional find(Class eventType) {
            return eventRouter.find(eventType);
        }

        @Override public void visitReport(ReportEvent e) {
            // Runs the adapter's handling first, then the source and timestamp step, then the
            // temperature update for battery states.
            super.visitReport(e);

            dispatchToState(e);

            final HostedDevice device = resolveDevice(e);

            DeviceState state = stateFor(device);

            state.accept(new StateVisitor() {
                @Override
                public void visitBattery(BatteryState stateHolder) {
                    if (!Objects.equals(stateHolder.getTemperature(), e.getReport())) {
                        stateHolder.setTemperature(e.getReport());

                        pendingDevices.add(device.getLogicalId());
                    }
                }

                @Override
                public void visitSignal(SignalState stateHolder) {
                }
            });
        }

        @Override public void visitSignal(SignalEvent e) {
            // Both state kinds take signal strength. applyChange picks the field from the forced
            // flag, and dispatchToState has already skipped timestamp handling for forced signals.
            super.visitSignal(e);

            HostedDevice device = resolveDevice(e);
            DeviceState state = stateFor(device);
            Sample tracker = trackerFor(device);

            dispatchToState(e);

            state.accept(new StateVisitor() {
                @Override
                public void visitBattery(BatteryState stateHolder) {
                    if (applyChange(e, stateHolder, tracker)) {
                        pendingDevices.add(device.getLogicalId());
                    }
                }

                @Override
                public void visitSignal(SignalState stateHolder) {
                    if (applyChange(e, stateHolder, tracker)) {
                        pendingDevices.add(device.getLogicalId());
                    }
                }
            });
        }

        @Override
        public void visitSample(MultiEvent e) {
            HostedDevice device = resolveDevice(e);

            DeviceState state = stateFor(device);
            Sample tracker = trackerFor(device);

            dispatchToState(e);

            // Only a SignalState uses this sample: index becomes the min level, level the max
            // level, minValue the charge stage code, and maxValue the current level. hasChanged
            // collects every change so the device is marked once.
            state.accept(new StateVisitor() {
                @Override
                public void visitBattery(BatteryState stateHolder) {
                }

                @Override
                public void visitSignal(SignalState stateHolder) {
                    boolean hasChanged = false;

                    if (stateHolder.getMinLevel() != e.getIndex()) {
                        stateHolder.setMinLevel(e.getIndex());

                        hasChanged = true;

                        Logger2.channel("info_peldevik").log("[%s] Battery voltage is changed to: '%d'mV",
                                e.getOrigin(), e.getIndex());
                    }

                    if (stateHolder.getTemperature() != e.getTemperature()) {
                        stateHolder.setTemperature(e.getTemperature());

                        hasChanged = true;

                        Logger2.channel("info_peldevik").log("[%s] Temperature is changed to: %s",
                                e.getOrigin(), e.getTemperature());
                    }

                    if (stateHolder.getMaxLevel() != e.getLevel()) {
                        stateHolder.setMaxLevel(e.getLevel());

                        hasChanged = true;

                        Logger2.channel("info_peldevik").log("[%s] Solar panel voltage is changed to: '%d'mV",
                                e.getOrigin(), e.getLevel());
                    }

                    ChargeStage chargeState;
                    // Codes 1 to 6 map to stages, while 0 or any other value falls back to
                    // NoCharge; for example, 9 gives NoCharge.
                    switch (e.getMinValue()) {
                        case 1:
                            chargeState = ChargeStage.OpenCharge;
                            break;
                        case 2:
                            chargeState = ChargeStage.MpptCharge;
                            break;
                        case 3:
                            chargeState = ChargeStage.EqualizingCharge;
                            break;
                        case 4:
                            chargeState = ChargeStage.BoostCharge;
                            break;
                        case 5:
                            chargeState = ChargeStage.FloatCharge;
                            break;
                        case 6:
                            chargeState = ChargeStage.CurrentLimit;
                            break;
                        case 0:
                        default:
                            chargeState = ChargeStage.NoCharge;
                            break;
                    }

                    if (stateHolder.getChargingState() != chargeState) {
                        stateHolder.setChargingState(chargeState);

                        hasChanged = true;

                        Logger2.channel("info_peldevik").log("[%s] Charging state '%s' is set",
                                e.getOrigin(), chargeState);
                    }

                    // As in the count-0 model case, maxValue is recorded on every sample before
                    // the change check.
                    energyRecorder.saveRecord(
                            device.getLogicalId(),
                            System.currentTimeMillis(),
                            e.getMaxValue());

                    if (stateHolder.getCurrentLevel() != e.getMaxValue()) {
                        stateHolder.setCurrentLevel(e.getMaxValue());

                        tracker.setCount(e.getMaxValue());

                        hasChanged = true;

                        Logger2.channel("info_peldevik").log("[%s] Amperage is changed to: '%d'mA",
                                e.getOrigin(), e.getMaxValue());
                    }

                    if (hasChanged) {
                        pendingDevices.add(device.getLogicalId());
                    }
                }
            });
        }

        /**
         * Handles the BLE timestamp event without dispatchToState, so the data source is left as
         * it is. The check requires a multiplexed controller or origin source 1, and otherwise
         * throws IllegalStateException.
         */
        @Override public void visitTimestamp(app.ble.event.TimestampEvent e) {
            final HostedDevice device = resolveDevice(e);

            Preconditions.checkState(device.getPhysicalDevice().getCategory() == PhysicalDeviceType.Multiplexer ||
                    e.getOrigin().getSource() == 1);

            final DeviceState state = stateFor(device);
            final Sample tracker = trackerFor(device);

            // Any difference, older or newer, is stored and mirrored into the Sample duration.
            if (!Objects.equals(state.getTimestamp(), e.getTimestamp())) {
                state.setTimestamp(e.getTimestamp());

                tracker.setDuration(e.getTimestamp());

                pendingDevices.add(device.getLogicalId());
            }
        }
    }

    /**
     * Debounces per device. While a task for the id is pending, further requests are dropped, so
     * changes within the 500 ms window yield one notification, and a finished or cancelled task is
     * replaced. For example, changes at 0, 200 and 600 ms give reports at about 500 and 1100 ms.
     * Ids without a DeviceState are ignored.
     */
    void scheduleReport(final String deviceId) {
        if (deviceStates.get(deviceId) == null) return;

        Future task = (ScheduledFuture) scheduledTasks.get(deviceId);
        if (task != null && !task.isDone()) return;

        task = scheduler.schedule(() -> {
                    notifyListenersAsync(deviceId);
                },
                500,
                TimeUnit.MILLISECONDS);

        scheduledTasks.put(deviceId, task);
    }

    private void notifyListeners(String deviceId) {
        // Rechecked when the task fires, because the state may have been removed since scheduling.
        if (deviceStates.get(deviceId) == null) return;

        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((DeviceLink.Callback) iterator.next()).onMessage(deviceId);
        }
    }

    /**
     * Multiplexed controllers copy the reported charging state unchanged. For other controllers
     * only Equalizing can change: with a profile found by id, it becomes Charging when the max
     * level is below the boost voltage. For example, boost 14400 and level 13800 give Charging,
     * while 14500 stays Equalizing. Without a profile it stays Equalizing.
     */
    private void applyModeChange(
            String id,
            BatteryState stateHolder,
            PhysicalDeviceType physicalType) {
        if (physicalType == PhysicalDeviceType.Multiplexer) {
            stateHolder.setBatteryChargingState(stateHolder.getChargingState());
            return;
        }

        ControllerState chargingState = stateHolder.getChargingState();
        int level = stateHolder.getMaxLevel();

        if (chargingState == ControllerState.Equalizing) {
            chargingState = (ControllerState) controllerService.findByName(id).map(
                    profile -> resolveChargeState(level, (PeldevikControllerProfile) profile)).orElse(chargingState);
        }

        stateHolder.setBatteryChargingState(chargingState);
    }

    /**
     * With no state yet, the result is an empty info object chosen by the physical type from
     * controllerService, using the error variant for Peldevik and BlackPeldevik. An id unknown to
     * the service throws RuntimeException. Otherwise the state goes to evaluatorFactory, and an
     * empty result throws.
     */
    @Override
    public StatusSnapshot openSession(String id) {
        DeviceState deviceState = (DeviceState) deviceStates.get(id);
        if (deviceState == null) {
            Optional optional = controllerService.findValue(id);
            if (optional.isEmpty()) {
                throw new RuntimeException("Physical type is not found for: " + id);
            }

            switch ((PhysicalDeviceType) optional.get()) {
                case Peldevik:
                case BlackPeldevik:
                    return new EmptyControllerInfoError();
                case PeldevikBoost:
                    return new EmptyControllerInfo();
                default:
                    throw new IllegalStateException(
                            "Unsupported physical type: " + optional.get());
            }
        }

        Optional evaluatorOpt = evaluatorFactory.resolve(deviceState);
        if (evaluatorOpt.isEmpty()) {
            throw new IllegalStateException("Evaluator is not created for: " + id);
        }

        return (StatusSnapshot) evaluatorOpt.get();
    }

    /**
     * With no group for the id, an EmptyAggregate is returned. Otherwise the result holds only the
     * group's controllers that already have a tracker, so controllers without events yet are left
     * out.
     */
    @Override
    public Aggregate findDevice(String subscriptionId) {
        Optional groupOpt = controllerService.findByPath(subscriptionId);
        if (groupOpt.isEmpty()) {
            return new EmptyAggregate();
        }

        // Each controller of the group is passed through ControllerStatusMapper to build the key
        // set matched against tracker ids.
        Set set = (Set) (((PeldevikGroup) groupOpt.get()).getMoonrays()).stream().map(
                new ControllerStatusMapper()).collect(
                Collectors.toSet());

        // Each matching tracker entry becomes a list element through ForEachL, in the tracker
        // map's iteration order.
        List devices = (List) deviceTrackers.entrySet().stream().filter(
                entry -> isKeyInSet(set, (Map.Entry) entry)).map(
                new ForEachL()).collect(Collectors.toList());

        return new SampleAggregate(devices);
    }

    @Override
    public void setCallback(DeviceLink.Callback callback) {
        listeners.add(callback);
    }

    /**
     * Registers for registry changes, hands messageHandler to the registry for controller events,
     * and attaches both connection listeners. Polling starts only if the service already lists
     * keys.
     */
    @Override
    public void start() {
        deviceBus.addListener(deviceListener);
        deviceBus.notifyUpdated(DeviceCategory.PeldevikController, messageHandler);

        networkMonitor.addSessionListener(networkLossListener);
        bluetoothMonitor.addListener(networkRestoreListener);

        if (!controllerService.listAllKeys().isEmpty()) {
            pollTrigger.start();
        }
    }

    @Override
    public void removeCallback(DeviceLink.Callback callback) {
        listeners.remove(callback);
    }

    /**
     * Mirrors start in the same order, passing messageHandler to notifyCreated to pair with
     * notifyUpdated. It then stops the scheduler with interruption and forgets all tasks; a
     * scheduler shut down this way cannot be restarted.
     */
    @Override
    public void stop() {
        deviceBus.removeListener(deviceListener);
        deviceBus.notifyCreated(DeviceCategory.PeldevikController, messageHandler);

        networkMonitor.removeSessionListener(networkLossListener);
        bluetoothMonitor.removeListener(networkRestoreListener);

        scheduler.shutdownNow();

        scheduledTasks.clear();
    }

    /**
     * The comparison is strict, so a voltage equal to the boost charge voltage stays Equalizing.
     */
    private static ControllerState resolveChargeState(
            int voltage,
            PeldevikControllerProfile peldevikControllerProfile) {
        return voltage < peldevikControllerProfile.getBoostChargeVoltage() ?
                ControllerState.Charging : ControllerState.Equalizing;
    }

    /**
     * Static entry point to resolveChargeState, for SampleMapper.
     */
    static ControllerState chargeStateOf(int voltage, PeldevikControllerProfile profile) {
        return resolveChargeState(voltage, profile);
    }
}
