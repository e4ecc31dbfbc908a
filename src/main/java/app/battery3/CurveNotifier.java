/*
 * Keeps one BatteryStatusData record per voltmeter logical id and tells registered listeners when
 * a record changes. Readings come in two ways. HubListener receives device events, and each
 * voltmeter also has a ChargeController tracker that a timer re-reads once a minute. A change
 * never notifies right away: scheduleCheck waits 500 ms on the scheduler and then hands the notice
 * to the executor, so a burst of updates reaches listeners only once. Call start before events
 * arrive. stop unregisters everything, shuts the scheduler down and disposes the timer.
 */
package app.battery3;

import app.ble.dispatch.BatteryEventListener;
import app.ble.dispatch.ChargeStatusEvent;
import app.ble.dispatch.ThresholdEvent;
import app.ble.event.BleEventAdapter;
import app.ble.event.SignalEvent;
import app.ble.event.TimestampEvent;
import app.ble.event.VoltageEvent;
import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.protocol2.ComponentLookup;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import app.voltmeter3.BatteryState;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;
import util.Preconditions;
import util.ListUtils;
import collect.MapFactory;
import component.Component;
import component.ConnectionType;
import component.ConnectionTypes;
import device.Device;
import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.registry.DeviceRegistry;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import java.time.Clock;
import java.util.Objects;
import java.util.Optional;
import logging.Logger2;
import power.PowerManager2;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CurveNotifier implements Component, DeviceRegistry, ProfileService.ProfileListener {
    private final PowerManager2 powerManager;

    private final SessionRegistry deviceManager;

    private final ProfileService voltmeterRepository;

    private final Session bluetoothScanner;

    private final Timer networkMonitor;

    private final Executor executor;

    private final ScheduledExecutorService scheduler;

    /**
     * Holds at most one pending delayed notification per logical id, so that repeated changes are
     * coalesced.
     */
    private final Map<String, ScheduledFuture> pendingChecks = MapFactory.newMap();

    private final Collection<Listener> listeners = ListUtils.newList();

    /**
     * Maps a logical id to its current battery record. Records are created lazily, so even an
     * ignored event can add one.
     */
    private final Map<String, BatteryStatusData> records = MapFactory.newMap();

    private final HubListener hubListener = new HubListener();

    /**
     * Maps a logical id to its ChargeController. Multiplexer devices never get one, because
     * getOrCreateTracker rejects them.
     */
    private final Map<String, ChargeController> trackers = MapFactory.newMap();

    private final Session.SessionListener scanListener = new CurveEntryHandler(this);

    private final Timer.TimerListener connectionListener = new LevelEntryHandler(this);

    /**
     * Holds the periodic check subscription. It starts as an already empty disposable, so it can
     * be disposed before any timer exists.
     */
    private Disposable timerSubscription = Disposables.empty();

    /**
     * Reacts to voltmeter lifecycle callbacks from the session registry and ignores every other
     * device category.
     */
    private final SessionRegistry.RegistryListener deviceListener =
            new SessionRegistry.NoOpRegistryListener() {
                @Override
                public void onCreated(HostedDevice hostedDevice) {
                    if (hostedDevice.getCategory() != DeviceCategory.Voltmeter) {
                        return;
                    }
                    // onCreated discards the record, tracker and pending notice for the device. It
                    // then stops the timer if no tracker is still charging, and disables power
                    // management once no profiles remain.
                    records.remove(hostedDevice.getLogicalId());
                    trackers.remove(hostedDevice.getLogicalId());
                    cancelCheck(hostedDevice);
                    stopTimerIfUnused();
                    if (voltmeterRepository.getProfiles().isEmpty()) {
                        powerManager.disable();
                    }
                }

                @Override
                public void onAdded(HostedDevice hostedDevice) {
                    if (hostedDevice.getCategory() != DeviceCategory.Voltmeter) {
                        return;
                    }
                    // Only the pending notice is cancelled here; the record and tracker are kept.
                    cancelCheck(hostedDevice);
                }

                @Override
                public void onRemoved(HostedDevice hostedDevice) {
                    if (hostedDevice.getCategory() != DeviceCategory.Voltmeter) {
                        return;
                    }
                    // Power management is re-enabled as long as at least one voltmeter profile
                    // exists.
                    if (!voltmeterRepository.getProfiles().isEmpty()) {
                        powerManager.enable();
                    }
                }

                @Override
                public void onMove(HostedDevice device, PhysicalDevice physicalDevice) {
                    if (device.getCategory() != DeviceCategory.Voltmeter) {
                        return;
                    }
                    // The check uses the device's own physical device, not the moved-to one. Only
                    // a multiplexer-hosted voltmeter loses its tracker, and getOrCreateTracker
                    // would rebuild a tracker only for a non-multiplexer device.
                    if (device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                        return;
                    }
                    trackers.remove(device.getLogicalId());
                }
            };

    public CurveNotifier(
            SessionRegistry deviceManager,
            ProfileService voltmeterRepository,
            Session bluetoothScanner,
            Timer networkMonitor,
            PowerManager2 powerManager,
            Executor executor) {
        this.deviceManager = deviceManager;
        this.voltmeterRepository = voltmeterRepository;
        this.bluetoothScanner = bluetoothScanner;
        this.networkMonitor = networkMonitor;
        this.powerManager = powerManager;
        this.executor = executor;
        // shutdownNow in stop cancels everything queued here.
        this.scheduler = Executors.newScheduledThreadPool(0);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Cancels with interruption and forgets the future, so a later scheduleCheck can queue a fresh
     * notice.
     */
    private void cancelCheck(HostedDevice device) {
        ScheduledFuture future = pendingChecks.remove(device.getLogicalId());
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Counts trackers whose isCharging flag is set. startTimer and stopTimerIfUnused use this
     * count to decide whether the one-minute timer runs.
     */
    private long countActiveTrackers() {
        return trackers.values().stream()
                .filter(ChargeController::isCharging)
                .count();
    }

    private BatteryStatusData getRecordFor(Device device) {
        return getOrCreateRecord(device.getLogicalId());
    }

    /**
     * Creates and stores an empty record on first lookup, so callers never receive null.
     */
    private BatteryStatusData getOrCreateRecord(String voltmeterName) {
        BatteryStatusData entry = records.get(voltmeterName);
        if (entry == null) {
            entry = new BatteryStatusData();
            records.put(voltmeterName, entry);
        }
        return entry;
    }

    /**
     * Lazily builds the tracker from the stored profile's battery type and capacity. It throws
     * IllegalStateException when no profile exists for the logical id.
     */
    private ChargeController getOrCreateTracker(HostedDevice device) {
        Preconditions.checkArgument(device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer);
        ChargeController tracker = trackers.get(device.getLogicalId());
        if (tracker == null) {
            Optional<VoltmeterDevice> profileOpt =
                    voltmeterRepository.findProfileByName(device.getLogicalId());
            if (!profileOpt.isPresent()) {
                throw new IllegalStateException("Voltmeter is missing: " + device.getLogicalId());
            }

            VoltmeterDevice voltmeter = profileOpt.get();
            tracker =
                    new ChargeController(
                            Clock.systemUTC(), voltmeter.getBatteryType(), voltmeter.getCapacity());
            // The tracker's charging flag mirrors the profile's smart SoC estimation setting, and
            // onProfileRemoved keeps the two in sync.
            tracker.setCharging(voltmeter.isSmartSocEstimationEnabled());
            trackers.put(voltmeter.getLogicalId(), tracker);
            // Called on every new tracker; startTimer only acts when exactly one charging tracker
            // exists.
            startTimer();
        }
        return tracker;
    }

    /**
     * Copies the tracker's current values into the record and queues a notice only if something
     * moved.
     */
    private void refreshVoltmeter(HostedDevice device) {
        Preconditions.checkArgument(device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer);
        ChargeController tracker = getOrCreateTracker(device);
        if (applyVoltmeterReading(device, tracker, getRecordFor(device))) {
            scheduleCheck(device.getLogicalId());
        }
    }

    /**
     * Returns true when any of level, percent, validity or charging state differs from the
     * tracker. Each difference is logged and written into the record.
     */
    private boolean applyVoltmeterReading(
            Device device, ChargeController tracker, BatteryStatusData entry) {
        boolean changed;
        int newStepLevel = tracker.getStepLevel();
        // The level counts as changed only at a difference of 10 or more. For example, a stored
        // 3700 against 3705 keeps 3700, while 3712 overwrites it. The other fields update on any
        // difference.
        if (Math.abs(entry.getLevel() - newStepLevel) >= 10) {
            changed = true;
            Logger2.tag("voltmeter_info").debug("[%s] %d mV", device.getLogicalId(), newStepLevel);
            entry.setLevel(newStepLevel);
        } else {
            changed = false;
        }
        int lastSoc = tracker.getPercent();
        if (entry.getPercent() != lastSoc) {
            changed = true;
            Logger2.tag("voltmeter_info").debug("[%s] SoC: %d %%", device.getLogicalId(), lastSoc);
            entry.setPercent(lastSoc);
        }
        boolean isActive = tracker.isActive();
        if (entry.isDataValid() != isActive) {
            changed = true;
            Logger2.tag("voltmeter_info").debug("[%s] SoC (?): %b", device.getLogicalId(), isActive);
            entry.setDataValid(isActive);
        }
        BatteryState chargeState = tracker.getChargeState();
        if (!Objects.equals(entry.getChargingState(), chargeState)) {
            Logger2.tag("voltmeter_info").debug("[%s] State: %s", device.getLogicalId(), chargeState);
            changed = true;
            entry.setChargingState(chargeState);
        }

        return changed;
    }

    /**
     * Does the same job as applyVoltmeterReading, but takes the values from a ChargeStatusEvent:
     * getHigh gives the level, getLow the percent and getLimit the state.
     */
    private boolean applyHubReading(
            Device device, ChargeStatusEvent batteryValue, BatteryStatusData entry) {
        boolean changed;
        int newLevel = batteryValue.getHigh();
        if (Math.abs(entry.getLevel() - newLevel) >= 10) {
            changed = true;
            Logger2.tag("voltmeter_info").debug("[%s] %d mV", device.getLogicalId(), newLevel);
            entry.setLevel(newLevel);
        } else {
            changed = false;
        }
        int lastSoc = batteryValue.getLow();
        if (entry.getPercent() != lastSoc) {
            changed = true;
            Logger2.tag("voltmeter_info").debug("[%s] SoC: %d %%", device.getLogicalId(), lastSoc);
            entry.setPercent(lastSoc);
        }
        // Validity is the inverse of the event's active flag, whereas the tracker path uses
        // isActive directly.
        boolean isActive = !batteryValue.isActive();
        if (entry.isDataValid() != isActive) {
            changed = true;
            Logger2.tag("voltmeter_info").debug("[%s] SoC (?): %b", device.getLogicalId(), isActive);
            entry.setDataValid(isActive);
        }

        BatteryState chargeState;
        // Limit values 1 to 4 select Charging, OverCharging, Discharging and OverDischarging. Any
        // other value, including 0, maps to StandBy.
        switch (batteryValue.getLimit()) {
            default:
                chargeState = BatteryState.StandBy;
                break;

            case 1:
                chargeState = BatteryState.Charging;
                break;

            case 2:
                chargeState = BatteryState.OverCharging;
                break;

            case 3:
                chargeState = BatteryState.Discharging;
                break;

            case 4:
                chargeState = BatteryState.OverDischarging;
                break;
        }
        if (!Objects.equals(entry.getChargingState(), chargeState)) {
            Logger2.tag("voltmeter_info").debug("[%s] State: %s", device.getLogicalId(), chargeState);
            changed = true;
            entry.setChargingState(chargeState);
        }

        return changed;
    }

    private void notifyChanged(String name) {
        dispatchChanged(name);
    }

    /**
     * Runs on the scheduler's thread after the delay and moves listener dispatch onto the
     * caller-supplied executor.
     */
    private void notifyChangedAsync(String name) {
        executor.execute(
                () -> {
                    notifyChanged(name);
                });
    }

    @Override
    public BatteryStatus getDevice(String name) {
        // An unknown name returns an EmptyBatteryStatus rather than null. A known name returns an
        // adapter over the live record, so later updates show through it.
        BatteryStatusData entry = records.get(name);
        if (entry == null) {
            return new EmptyBatteryStatus();
        }
        return new BatteryStatusAdapter(entry);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        // Registers the registry listener and passes hubListener to notifyUpdated for the
        // voltmeter category. stop later passes it to notifyCreated.
        deviceManager.addListener(deviceListener);
        deviceManager.notifyUpdated(DeviceCategory.Voltmeter, hubListener);
        voltmeterRepository.addListener(this);
        bluetoothScanner.addSessionListener(scanListener);
        networkMonitor.addListener(connectionListener);
        // Power management starts enabled only when profiles already exist. After that, the
        // registry callbacks toggle it.
        if (!voltmeterRepository.getProfiles().isEmpty()) {
            powerManager.enable();
        }
    }

    @Override
    public void stop() {
        // Unregisters in roughly the reverse order of start.
        voltmeterRepository.removeListener(this);
        deviceManager.notifyCreated(DeviceCategory.Voltmeter, hubListener);
        deviceManager.removeListener(deviceListener);
        bluetoothScanner.removeSessionListener(scanListener);
        networkMonitor.removeListener(connectionListener);
        // After shutdownNow this scheduler accepts no new tasks, so restarting the same instance
        // cannot schedule notices again.
        scheduler.shutdownNow();
        pendingChecks.clear();
        timerSubscription.dispose();
    }

    /**
     * Does nothing for an id with no record. That is why the entry handlers and event paths create
     * records before calling this.
     */
    private void scheduleCheck(String name) {
        BatteryStatusData entry = records.get(name);
        if (entry == null) {
            return;
        }

        ScheduledFuture future = pendingChecks.get(name);
        // While a notice is still pending, further changes are absorbed into it. For example,
        // three updates within 500 ms produce one onChange.
        if (future != null && !future.isDone()) {
            return;
        }

        // The 500 ms delay gives the debounce window. The notice is then re-posted to the
        // executor.
        ScheduledFuture newFuture =
                scheduler.schedule(
                        () -> {
                            notifyChangedAsync(name);
                        },
                        500,
                        TimeUnit.MILLISECONDS);

        pendingChecks.put(name, newFuture);
    }

    private void dispatchChanged(String name) {
        // The record is checked again at dispatch time, so an id removed during the delay notifies
        // no one.
        if (records.get(name) == null) {
            return;
        }
        for (Listener wl : listeners) {
            wl.onChange(name);
        }
    }

    // Accessors for CurveEntryHandler and LevelEntryHandler.
    static Session getBluetoothScanner(CurveNotifier notifier) {
        return notifier.bluetoothScanner;
    }

    static Timer getNetworkMonitor(CurveNotifier notifier) {
        return notifier.networkMonitor;
    }

    static Map<String, BatteryStatusData> getRecords(CurveNotifier notifier) {
        return notifier.records;
    }

    static void scheduleCheckFor(CurveNotifier notifier, String name) {
        notifier.scheduleCheck(name);
    }

    /**
     * Receives device events as a visitor. event.apply(this) routes each event to visitVoltage,
     * visitSignal, visitTimestamp or onChargeStatus. changedIds collects ids whose record moved
     * during a send or sendAll call, and it is flushed to scheduleCheck at the end of that call.
     */
    private final class HubListener extends BleEventAdapter implements EventSink, BatteryEventListener {
        /**
         * Backs find, so lookups for BatteryEventListener resolve to this object.
         */
        private final ComponentLookup listenerHelper = ComponentLookup.of(this, BatteryEventListener.class);

        /**
         * Cleared at the start of each send or sendAll. It is only meaningful within one call.
         */
        private final Set<String> changedIds = new HashSet<>();

        /**
         * Drops an event that has source value 2 when the record's current source is Bluetooth and
         * the record's time is not older than the event. For example, a record at 1000 rejects an
         * event stamped 900 or 1000 but accepts one stamped 1001.
         */
        private boolean isIgnored(TimedEvent event) {
            HostedDevice device = deviceOf(event);
            // getRecordFor creates the record if it is missing, even for an event that ends up
            // ignored.
            BatteryStatusData record = getRecordFor(device);
            return record.getDataSourceType() == ConnectionType.Bluetooth &&
                    event.getOrigin().getSource() == 2 &&
                    record.getTimeMillis() >= event.getTimestamp();
        }

        /**
         * Forced signal events update the hub signal strength, and others update the regular
         * signal strength. Returns true only when the stored value actually changed.
         */
        private boolean updateSignal(SignalEvent signalEvent, BatteryStatusData record) {
            if (signalEvent.isForced()) {
                if (!Objects.equals(record.getHubSignalStrength(), signalEvent.getSignal())) {
                    Logger2.tag("voltmeter_info").debug("Signal from Hub is received: %s", signalEvent.getSignal());
                    record.setHubSignalStrength(signalEvent.getSignal());
                    return true;
                }
            } else if (!Objects.equals(record.getSignalStrength(), signalEvent.getSignal())) {
                record.setSignalStrength(signalEvent.getSignal());
                return true;
            }
            return false;
        }

        /**
         * Fails the precondition if the event origin maps to anything but a voltmeter.
         */
        private HostedDevice deviceOf(TimedEvent event) {
            HostedDevice device = deviceManager.getSession(event.getOrigin());
            Preconditions.checkArgument(device.getCategory() == DeviceCategory.Voltmeter);
            return device;
        }

        /**
         * Runs after the visitor for each accepted event. It records the event's source type and,
         * where allowed, its timestamp, adding the id to changedIds on any change.
         */
        private void updateFromPacket(TimedEvent event) {
            HostedDevice device = deviceOf(event);
            BatteryStatusData entry = getRecordFor(device);
            ConnectionType sourceApp = ConnectionTypes.fromValue(event.getOrigin().getSource());
            if (!Objects.equals(sourceApp, entry.getDataSourceType())) {
                entry.setDataSourceType(sourceApp);
                changedIds.add(device.getLogicalId());
            }

            // A forced signal updates the source type but never the record time.
            if (event instanceof SignalEvent) {
                SignalEvent signal = (SignalEvent) event;
                if (signal.isForced()) {
                    return;
                }
            }

            // For a multiplexer, Bluetooth events do not advance the record time.
            if (device.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer) {
                if (sourceApp == ConnectionType.Bluetooth) {
                    return;
                }
            }

            // Otherwise the record time follows the event timestamp exactly, including a move
            // backwards.
            if (event.getTimestamp() != entry.getTimeMillis()) {
                entry.setTimeMillis(event.getTimestamp());
                changedIds.add(device.getLogicalId());
            }
        }

        @Override
        public Optional find(Class klass) {
            return listenerHelper.find(klass);
        }

        @Override
        public void sendAll(TimedEvent... events) {
            // Starting with a cleared set ensures only this batch's ids are scheduled.
            changedIds.clear();

            for (TimedEvent event : events) {
                if (isIgnored(event)) {
                    continue;
                }

                // The visitor runs before updateFromPacket, so the source type and time are
                // refreshed after the reading is applied.
                event.apply(this);
                updateFromPacket(event);
            }

            // Each changed id is scheduled once per batch, however many of its events arrived.
            for (String name : changedIds) {
                scheduleCheck(name);
            }
        }

        @Override
        public void onChargeStatus(ChargeStatusEvent event) {
            HostedDevice device = deviceOf(event);
            // Only multiplexer devices or events with source value 2 may send charge status.
            Preconditions.checkArgument(
                    (device.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer)
                            || (event.getOrigin().getSource() == 2));
            voltmeterRepository.saveEnergyStats(
                    device.getLogicalId(), System.currentTimeMillis(), event.getHigh());
            BatteryStatusData entry = getRecordFor(device);
            // This path schedules directly instead of going through changedIds, so the notice is
            // queued even when send or sendAll is not the caller.
            if (applyHubReading(device, event, entry)) {
                scheduleCheck(device.getLogicalId());
            }
        }

        @Override
        public void onThreshold(ThresholdEvent event) {}

        @Override
        public void send(TimedEvent event) {
            // The single-event form of sendAll, with the same ignore, visit, update and flush
            // sequence.
            changedIds.clear();
            if (!isIgnored(event)) {
                event.apply(this);
                updateFromPacket(event);
                for (String name : changedIds) {
                    scheduleCheck(name);
                }
            }
        }

        @Override
        public void visitTimestamp(TimestampEvent event) {
            HostedDevice device = deviceOf(event);
            // Only multiplexer devices or events with source value 1 may send timestamps.
            Preconditions.checkArgument(
                    (device.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer)
                            || (event.getOrigin().getSource() == 1));
            BatteryStatusData entry = getRecordFor(device);
            if (!Objects.equals(entry.getTimeMillis(), event.getTimestamp())) {
                entry.setTimeMillis(event.getTimestamp());
                changedIds.add(device.getLogicalId());
            }
        }

        @Override
        public void visitVoltage(VoltageEvent event) {
            super.visitVoltage(event);
            if (event.getOrigin().getSource() == 2) {
                // We will receive this information in onChargeStatus.
                return;
            }

            // The device must be a physical voltmeter here. A multiplexer reaching this path fails
            // the precondition.
            HostedDevice device = deviceOf(event);
            Preconditions.checkArgument(device.getPhysicalDevice().type() == PhysicalDeviceType.Voltmeter);
            // Feeds the raw millivolts into the tracker and stores the same value as energy stats.
            // The record itself is updated only from the tracker's derived values.
            getOrCreateTracker(device).updateLevel(event.getMillivolts());
            voltmeterRepository.saveEnergyStats(
                    device.getLogicalId(), System.currentTimeMillis(), event.getMillivolts());
            // Records and schedules immediately, independent of the batch's changedIds.
            refreshVoltmeter(device);
        }

        @Override
        public void visitSignal(SignalEvent event) {
            super.visitSignal(event);
            Device origin = deviceOf(event);
            BatteryStatusData entry = getRecordFor(origin);
            // The signal change is only marked here. The caller's flush schedules it.
            if (updateSignal(event, entry)) {
                changedIds.add(origin.getLogicalId());
            }
        }
    }

    @Override
    public void onProfileAdded(String batteryName) {}

    @Override
    public void onProfileRemoved(String batteryName) {
        // Acts only when a tracker already exists and the profile can still be found. It resyncs
        // the tracker with the profile's current settings.
        ChargeController tracker = trackers.get(batteryName);
        if (tracker == null) {
            return;
        }

        Optional<VoltmeterDevice> profileOpt = voltmeterRepository.findProfileByName(batteryName);
        if (!profileOpt.isPresent()) {
            return;
        }

        VoltmeterDevice voltmeter = profileOpt.get();
        Preconditions.checkState(voltmeter.getPhysicalDevice().type() == PhysicalDeviceType.Voltmeter);
        BatteryStatusData entry = getOrCreateRecord(batteryName);
        // Changing the smart SoC flag restamps the record time and starts or may stop the shared
        // timer to match.
        if (tracker.isCharging() != voltmeter.isSmartSocEstimationEnabled()) {
            entry.setTimeMillis(System.currentTimeMillis());
            tracker.setCharging(voltmeter.isSmartSocEstimationEnabled());
            if (tracker.isCharging()) {
                startTimer();
            } else {
                stopTimerIfUnused();
            }
        }
        // A changed battery type or capacity also restamps the record time and pushes the
        // recomputed values into the record.
        if (tracker.updateConfig(
                voltmeter.getBatteryType(), voltmeter.getCapacity())) {
            entry.setTimeMillis(System.currentTimeMillis());
            refreshVoltmeter(voltmeter);
        }
    }

    private void startTimer() {
        // Builds the timer only when the count of charging trackers is exactly one, which happens
        // when the first one appears. A second charging tracker leaves the running subscription
        // alone.
        if (countActiveTrackers() == 1) {
            timerSubscription.dispose();
            // The first tick comes after 1 second and then every 60 seconds on the executor. retry
            // resubscribes after a failed check, so one bad voltmeter does not end the timer.
            timerSubscription =
                    Observable.interval(1, 60, TimeUnit.SECONDS)
                            .observeOn(Schedulers.from(executor))
                            .doOnNext(
                                    noop -> {
                                        logCheckIteration(noop);
                                    })
                            .flatMap(
                                    noop -> {
                                        return checkAllVoltmeters(noop);
                                    })
                            .retry()
                            .doOnSubscribe(
                                    disposable -> {
                                        logTimerStart(disposable);
                                    })
                            .doOnDispose(
                                    () -> {
                                        logTimerStop();
                                    })
                            .subscribe();
        }
    }

    private void stopTimerIfUnused() {
        // Disposes the timer only when no tracker is charging. Otherwise it keeps running.
        if (countActiveTrackers() == 0) {
            timerSubscription.dispose();
        }
    }

    private static void logTimerStart(Disposable disposable) {
        Logger2.tag("voltmeter_info").info("Starting voltmeter check timer");
    }

    private static void logTimerStop() {
        Logger2.tag("voltmeter_info").info("Stopping voltmeter check timer");
    }

    private ObservableSource<String> checkAllVoltmeters(Long noop) {
        // Checks every tracked id in turn and logs a failure before passing the error on to the
        // timer's retry.
        return Observable.fromIterable(trackers.keySet())
                .doOnNext(
                        batteryName -> {
                            checkVoltmeter(batteryName);
                        })
                .doOnError(
                        error -> {
                            logCheckFailure(error);
                        });
    }

    private void checkVoltmeter(String voltmeterName) {
        // A tracker whose profile is gone is skipped silently.
        Optional<VoltmeterDevice> profileOpt = voltmeterRepository.findProfileByName(voltmeterName);
        if (!profileOpt.isPresent()) {
            return;
        }

        VoltmeterDevice voltmeter = profileOpt.get();
        ChargeController tracker = getOrCreateTracker(voltmeter);
        // The tracker is reset before each read, then its values are applied and a notice is
        // queued if the record changed.
        tracker.reset();
        BatteryStatusData entry = getRecordFor(voltmeter);
        if (applyVoltmeterReading(voltmeter, tracker, entry)) {
            scheduleCheck(voltmeterName);
        }
    }

    private static void logCheckFailure(Throwable error) {
        Logger2.tag("voltmeter_info").error(error, "Failed to update a voltmeter");
    }

    private static void logCheckIteration(Long noop) {
        Logger2.tag("voltmeter_info").info("Running voltmeter check iteration");
    }

}
