/*
 * Keeps the latest readings of each battery and tells listeners when they change. After start
 * registers BatteryEventHandler, send and sendAll route each TimedEvent to a visit method. That
 * method updates the battery's SourceReading, recomputes derived values such as the time estimate,
 * protection flag and service level, and marks the logical id as changed. Each changed id then
 * gets one delayed notification queued on the scheduler, which hands it to the executor to call
 * every ProfileListener. openStream and openChannel expose the readings of one battery or of a
 * group. stop removes the listeners and observer that start added and shuts the scheduler down for
 * good.
 */
package app.battery4;

import app.battery2.FenviVio;
import app.battery2.BatteryStore;
import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.device4.ProfileStore;
import app.device4.ServiceLevel;
import app.event.visit.EventVisitor;
import app.event.visit.FlagEvent;
import app.event.visit.TemperatureArrayEvent;
import app.event.visit.TemperatureQuadEvent;
import app.event.visit.StateEvent;
import app.protocol2.ComponentLookup;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import app.reflect.ChargeState;
import app.reflect.Temperature;
import app.thermal.TemperatureLevels;
import app.ble.event.AtteEvent;
import app.ble.event.BleEventAdapter;
import app.ble.event.CapacityEvent;
import app.ble.event.ConfigInProgressEvent;
import app.ble.event.CurrentEvent;
import app.ble.event.CycleCountEvent;
import app.ble.event.ReportEvent;
import app.ble.event.SignalEvent;
import app.ble.event.StateOfChargeEvent;
import app.ble.event.TimestampEvent;
import app.ble.event.VoltageEvent;
import app.ble.event.VoltagesEvent;
import component.Component;
import component.ConnectionType;
import component.ConnectionTypes;
import switcher.SwitcherEvent;
import switcher.SwitcherVisitor;
import device.Device;
import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import com.google.common.base.Preconditions;
import timber.log.Timber;

public final class BatteryManager implements Component, ProfileStore
{
    /**
     * This is 15 °C. A reading colder than this is one of the three conditions that set the
     * protection flag for ValbeVex types.
     */
    private static final Temperature LOW_TEMPERATURE_LIMIT = Temperature.fromCelsius(15F);

    /**
     * Scheduled refreshes are passed to this executor, so it decides which thread calls the
     * listeners.
     */
    private final Executor executor;
    private final BatteryStore deviceRegistry;
    private final SessionRegistry batteryService;
    private final Session networkManager;
    private final Timer connectionMonitor;
    /**
     * Latest SourceReading per battery, keyed by logical id. getOrCreateState creates an entry on
     * the first event, and the registry's onCreated callback drops it.
     */
    private final Map batteryStates;
    /**
     * ThermalThresholds per logical id, created only when a TemperatureQuadEvent arrives. Until
     * then find returns empty and updateBatteryStatus takes its no-limits branch.
     */
    private final Map temperatureLimits;
    /**
     * UsageTracker per name given to openChannel or obtainHistory. It is created lazily and
     * dropped once the store no longer resolves the name as a group.
     */
    private final Map voltageHistories;
    /**
     * A copy-on-write list, so notifyListeners can iterate while listeners are added or removed
     * without a ConcurrentModificationException.
     */
    private final Collection listeners;
    private final ScheduledExecutorService scheduler;
    /**
     * Holds one refresh future per logical id. scheduleRefresh reads it to coalesce updates, and
     * cancelTask removes and cancels it.
     */
    private final Map pendingTasks;
    private final BatteryEventHandler eventHandler;
    private final BatteryStore.Observer configListener = new BatteryStore.Observer()
    {
        @Override
        public void onBatteryAdded(String name)
        {

        }

        @Override
        public void onBatteryRemoved(String name)
        {
            // A removed name drops its history only when it no longer resolves to a group, so a
            // name that is still a group keeps its accumulated tracker.
            if (!deviceRegistry.findGroupInProfile(name).isPresent()) {
                voltageHistories.remove(name);
            }
        }
    };
    private final Session.SessionListener networkListener = new NetworkFallbackListener(this);
    private final Timer.TimerListener bluetoothListener = new NetworkRecoveryListener(this);
    private final SessionRegistry.RegistryListener batteryEventListener = new SessionRegistry.NoOpRegistryListener() {

        @Override
        public void onAdded(HostedDevice descriptor)
        {
            // Only battery sessions are tracked; other categories are ignored.
            if (descriptor.getCategory() != DeviceCategory.Battery) {
                return;
            }
            // Adds the battery's logical id as a source of the tracker found for it. No tracker is
            // created here, so the step is skipped when none exists yet.
            deviceRegistry.findDeviceByName(descriptor.getLogicalId())
                .ifPresent(batteryId -> {
                    final UsageTracker history = (UsageTracker) voltageHistories.get(batteryId);
                    if (history != null) {
                        history.addSource(descriptor.getLogicalId());
                    }
                });
            // Drops any refresh still pending for this battery.
            cancelTask(descriptor);
        }

        @Override
        public void onCreated(HostedDevice descriptor)
        {
            if (descriptor.getCategory() != DeviceCategory.Battery) {
                return;
            }
            // Removes the battery from its tracker and forgets its readings and limits, so the
            // next event for this logical id starts from a fresh SourceReading with no thresholds.
            deviceRegistry.findDeviceByName(descriptor.getLogicalId())
                .ifPresent(batteryId -> {
                    final UsageTracker history = (UsageTracker) voltageHistories.get(batteryId);
                    if (history != null) {
                        history.removeSource(descriptor.getLogicalId());
                    }
                });
            batteryStates.remove(descriptor.getLogicalId());
            temperatureLimits.remove(descriptor.getLogicalId());
            cancelTask(descriptor);
        }
    };

    /**
     * Only stores collaborators and creates empty state; nothing is registered until start.
     */
    public BatteryManager(SessionRegistry batteryService, BatteryStore deviceRegistry, Session networkManager, Timer connectionMonitor, Executor executor)
    {
        this.batteryService = batteryService;
        this.deviceRegistry = deviceRegistry;
        this.networkManager = networkManager;
        this.connectionMonitor = connectionMonitor;
        this.executor = executor;
        this.batteryStates = Maps.newHashMap();
        this.temperatureLimits = Maps.newHashMap();
        this.voltageHistories = Maps.newHashMap();
        this.listeners = Lists.newCopyOnWriteArrayList();
        this.scheduler = Executors.newScheduledThreadPool(0);
        this.pendingTasks = Maps.newHashMap();
        this.eventHandler = new BatteryEventHandler();
    }

    /**
     * Package-level static bridges that let the helper classes reach this class's private members;
     * each one only forwards.
     */
    static Optional findLimitsFor(final BatteryManager manager, final Device device)
    {
        return manager.findLimits(device);
    }

    static void updateChargeLimit(final BatteryManager manager, final HostedDevice descriptor, final SourceReading batteryState)
    {
        manager.applyChargeLimit(descriptor, batteryState);
    }

    static void updateProtection(final BatteryManager manager, final SourceReading batteryState)
    {
        manager.updateProtectionFlag(batteryState);
    }

    static void scheduleUpdate(final BatteryManager manager, final String logicalId)
    {
        manager.scheduleRefresh(logicalId);
    }

    public static UsageTracker obtainHistory(final BatteryManager manager, final String name)
    {
        return manager.getOrCreateHistory(name);
    }

    static Session getNetworkManager(final BatteryManager manager)
    {
        return manager.networkManager;
    }

    /**
     * Returns the live map, not a copy, so the network listeners' changes to its SourceReading
     * entries are seen by the event handler.
     */
    static Map getBatteryStates(final BatteryManager manager)
    {
        return manager.batteryStates;
    }

    static Timer getConnectionMonitor(final BatteryManager manager)
    {
        return manager.connectionMonitor;
    }

    private void cancelTask(final Device descriptor)
    {
        // The entry is removed even for a finished future, which lets scheduleRefresh queue a new
        // one. cancel(true) may interrupt a refresh that is already running.
        final ScheduledFuture task = (ScheduledFuture) pendingTasks.remove(descriptor.getLogicalId());
        if (task != null) {
            task.cancel(true);
        }
    }

    private UsageTracker getOrCreateHistory(final String name)
    {
        UsageTracker history = (UsageTracker) voltageHistories.get(name);
        if (history == null) {
            history = new UsageTracker();
            voltageHistories.put(name, history);
        }
        return history;
    }

    /**
     * Builds a fresh map from logical id to reading for the group's members. Existing readings are
     * the same objects as in batteryStates, so later updates show through. Members with no reading
     * yet get a placeholder with no device type, and that placeholder is not stored in
     * batteryStates.
     */
    private Map collectBatteryStates(final String groupName)
    {
        final Collection logicalDeviceIds = deviceRegistry.listDevicesInGroup(groupName);
        final Map sources = Maps.newHashMap();
        for (final HostedDevice member : (Collection<HostedDevice>) logicalDeviceIds) {
            // The store lists the members themselves; readings are kept by logical id.
            final String id = member.getLogicalId();
            SourceReading state = (SourceReading) batteryStates.get(id);
            if (state == null) {
                state = new SourceReading(null);
            }
            sources.put(id, state);
        }
        return sources;
    }

    private ThermalThresholds getTemperatureLimits(final HostedDevice device)
    {
        return (ThermalThresholds) temperatureLimits.get(device.getLogicalId());
    }

    /**
     * Empty when the store cannot resolve the logical id; otherwise it is the result of
     * SourceNameLookup applied to the value found.
     */
    private Optional findLimits(final Device id)
    {
        return deviceRegistry.findDeviceByName(id.getLogicalId()).map(new SourceNameLookup(this));
    }

    private SourceReading getOrCreateState(final HostedDevice descriptor)
    {
        SourceReading batteryState = (SourceReading) batteryStates.get(descriptor.getLogicalId());
        if (batteryState == null) {
            // A new reading carries the physical device type, unlike the placeholders built in
            // collectBatteryStates.
            batteryState = new SourceReading(descriptor.getPhysicalDevice().type());
            batteryStates.put(descriptor.getLogicalId(), batteryState);
        }
        return batteryState;
    }

    private ThermalThresholds getOrCreateLimitsByDevice(final HostedDevice descriptor)
    {
        ThermalThresholds batteryLimits = (ThermalThresholds) temperatureLimits.get(descriptor.getLogicalId());
        if (batteryLimits == null) {
            batteryLimits = new ThermalThresholds();
            temperatureLimits.put(descriptor.getLogicalId(), batteryLimits);
        }
        return batteryLimits;
    }

    /**
     * Recomputes the estimate stored with setVoltage. getCapacity holds the last CurrentEvent
     * milliamps, getCurrent the kind-1 capacity and getFullCharge the kind-2 capacity. Types other
     * than SmartLiBms and ValbeVex are left untouched.
     */
    private void applyChargeLimit(final HostedDevice descriptor, final SourceReading batteryState)
    {
        final PhysicalDeviceType deviceType = (descriptor).getPhysicalDevice().type();
        switch (deviceType) {
            case SmartLiBms: {
                final int currentCapacity = batteryState.getCapacity();
                final ChargeState chargeState = ChargeState.fromCurrent(currentCapacity);
                // Integer.MAX_VALUE is stored in stand-by, or while the full capacity is 0.
                int computedTime = Integer.MAX_VALUE;
                if (chargeState != ChargeState.StandBy) {
                    final int fullCapacity = batteryState.getFullCharge();
                    if (fullCapacity != 0) {
                        // Example: a full capacity of 10000 mAh, 7500 mAh stored and 2000 mA give
                        // compute(2500, 2000) while charging and compute(7500, 2000) otherwise. A
                        // stored value above the full capacity clamps the missing part to 0.
                        final int missingCapacity = Math.max(0, fullCapacity - batteryState.getCurrent());
                        if (chargeState == ChargeState.Charging) {
                            computedTime = TimeEstimator.compute(missingCapacity, currentCapacity);
                        }
                        else {
                            computedTime = TimeEstimator.compute(batteryState.getCurrent(), currentCapacity);
                        }
                    }
                }
                batteryState.setVoltage(computedTime);
                break;
            }
            case ValbeVex: {
                // ValbeVex only recomputes while charging. Otherwise the last stored value stays,
                // for example the minutes from an AtteEvent.
                if (ChargeState.fromCurrent(batteryState.getCapacity()) == ChargeState.Charging) {
                    batteryState.setVoltage(TimeEstimator.remainingMinutes(batteryState.getFullCharge(), batteryState.getCurrent(), batteryState.getCapacity()));
                    break;
                }
                break;
            }
        }
    }

    /**
     * Sets the flag only when all three hold: getTimeRemaining (the StateOfChargeEvent percent) is
     * below 5, getMaxCapacity (the VoltageEvent millivolts) is above 12800, and the temperature is
     * colder than LOW_TEMPERATURE_LIMIT. Example: 4 percent, 12900 mV and 10 °C set it; 5 percent,
     * or exactly 12800 mV, clears it.
     */
    private void updateProtectionFlag(final SourceReading batteryState)
    {
        final boolean protectionState = batteryState.getTimeRemaining() < 5 && batteryState.getMaxCapacity() > 12800 && batteryState.getTemperature().isBefore(BatteryManager.LOW_TEMPERATURE_LIMIT);
        batteryState.setOnline(protectionState);
    }

    private void handleRefresh(final String logicalId)
    {
        notifyListeners(logicalId);
    }

    private void runRefresh(final String logicalId)
    {
        // The scheduled task only passes the refresh on to the executor, which decides the thread
        // that runs the listeners.
        this.executor.execute(() -> this.handleRefresh(logicalId));
    }

    // Coalesces updates: at most one pending notification per battery, fired after 500 ms.
    private void scheduleRefresh(final String logicalId)
    {
        // Batteries with no reading, including ones dropped by onCreated, are not scheduled.
        final SourceReading source = (SourceReading) batteryStates.get(logicalId);
        if (source == null) {
            return;
        }
        final ScheduledFuture existingTask = (ScheduledFuture) pendingTasks.get(logicalId);
        // A done future is replaced. A pending one already covers this change, since the
        // notification carries only the logical id.
        if (existingTask != null && !existingTask.isDone()) {
            return;
        }
        // Example: changes at 0 ms and 200 ms lead to one notification near 500 ms; a change at
        // 600 ms queues a second one.
        final ScheduledFuture task = this.scheduler.schedule(() -> runRefresh(logicalId), 500L, TimeUnit.MILLISECONDS);
        pendingTasks.put(logicalId, task);
    }

    private void notifyListeners(final String logicalId)
    {
        final SourceReading state = (SourceReading) batteryStates.get(logicalId);
        // Checked again because the battery may have been dropped during the 500 ms delay.
        if (state == null) {
            return;
        }
        for (final ProfileListener listener : (Collection<ProfileListener>) listeners) {
            listener.onChanged(logicalId);
        }
    }

    @Override
    public void addListener(final ProfileListener profileListener)
    {
        listeners.add(profileListener);
    }

    @Override
    public Optional find(final String name)
    {
        // Looked up by logical id; empty until a TemperatureQuadEvent has arrived for that
        // battery.
        return Optional.ofNullable((ThermalThresholds) temperatureLimits.get(name));
    }

    @Override
    public StatsSource openChannel(final String name)
    {
        // Names that are not groups in the profile get an EmptyStats. For a group, the circuit
        // type picks the aggregate: Parallel gives AverageStats, Serial gives MeanStats and any
        // other type gives EmptyStats. Each aggregate gets a fresh member snapshot and the group's
        // shared tracker.
        final Optional<FenviVio> group = deviceRegistry.findGroupInProfile(name);
        if (!group.isPresent()) {
            return new EmptyStats();
        }
        UsageTracker history = (UsageTracker) voltageHistories.get(name);
        if (history == null) {
            history = getOrCreateHistory(name);
        }
        switch (group.get().getCircuitType()) {
            case Parallel:
                return new AverageStats(this.collectBatteryStates(name), history);
            case Serial:
                return new MeanStats(this.collectBatteryStates(name), history);
            default:
                return new EmptyStats();
        }
    }

    @Override
    public void start()
    {
        // Each listener and the observer added here has a matching removal in stop. notifyUpdated
        // is paired there with notifyCreated on the same handler.
        batteryService.addListener(batteryEventListener);
        batteryService.notifyUpdated(DeviceCategory.Battery, eventHandler);
        deviceRegistry.addObserver(configListener);
        networkManager.addSessionListener(networkListener);
        connectionMonitor.addListener(bluetoothListener);
    }

    @Override
    public void removeListener(final ProfileListener profileListener)
    {
        listeners.remove(profileListener);
    }

    @Override
    public void stop()
    {
        batteryService.notifyCreated(DeviceCategory.Battery, eventHandler);
        deviceRegistry.removeObserver(configListener);
        batteryService.removeListener(batteryEventListener);
        networkManager.removeSessionListener(networkListener);
        connectionMonitor.removeListener(bluetoothListener);
        // shutdownNow drops queued refreshes and interrupts running ones. The scheduler cannot be
        // restarted, so this instance cannot schedule refreshes again.
        scheduler.shutdownNow();
        pendingTasks.clear();
    }

    @Override
    public StatsSource openStream(final String name)
    {
        // Keyed by logical id; a battery with no reading yet gets an EmptyStats.
        final SourceReading state = (SourceReading) batteryStates.get(name);
        if (state != null) {
            return new StatsView(state);
        }
        return new EmptyStats();
    }

    /**
     * Receives battery events both as an EventSink and as a visitor. send and sendAll clear
     * changedBatteries, apply each event to its visit method, and then schedule one refresh per id
     * collected. Most visit methods add the logical id only when a stored value actually changes;
     * visitTemperatureQuadEvent always adds it.
     */
    final class BatteryEventHandler extends BleEventAdapter implements EventSink, EventVisitor, SwitcherVisitor
    {
        private final ComponentLookup eventDispatcher;
        private final Set changedBatteries;

        private BatteryEventHandler()
        {
            // find(Class) answers through this lookup, which is built over this handler for
            // EventVisitor and SwitcherVisitor.
            this.eventDispatcher = ComponentLookup.ofAll(this, ImmutableList.of(EventVisitor.class, SwitcherVisitor.class));
            // Logical ids changed by the current send or sendAll call; it is cleared at the start
            // of each call.
            this.changedBatteries = new HashSet();
        }

        /**
         * Static bridges to the private helpers below; each one only forwards.
         */
        public static void logCellEntry(final SwitcherEvent event, final Map allVoltages, final Map.Entry return$)
        {
            BatteryEventHandler.logCellVoltage(event, allVoltages, return$);
        }

        public static void logBankVoltages(final VoltagesEvent event, final int[] bankVoltages, final int index)
        {
            BatteryEventHandler.logBankVoltage(event, bankVoltages, index);
        }

        public static void recordVoltage(final HostedDevice descriptor, final SourceReading batteryState, final UsageTracker voltageHistory)
        {
            BatteryEventHandler.storeVoltage(descriptor, batteryState, voltageHistory);
        }

        // Derives the control state and the service level from the current temperature and the reported limits.
        private void updateBatteryStatus(final SourceReading batteryState, final ThermalThresholds limits)
        {
            // Without limits, only the overheated flag decides, choosing between Blocked and
            // Normal; the control state is left as it was.
            if (limits == null) {
                batteryState.setHealthState(batteryState.isOverheated() ? ServiceLevel.Blocked : ServiceLevel.Normal);
                return;
            }
            // The control state is Enabled only when all four limits equal the default
            // TemperatureLevels constants; any other limit disables it.
            final boolean defaultPolicy = limits.getChargingBlocked().equals(TemperatureLevels.tempMinus30CAlt) && limits.getChargingRestored().equals(TemperatureLevels.tempMinus25C) && limits.getDischargingBlocked().equals(TemperatureLevels.tempMinus35C) && limits.getDischargingRestored().equals(TemperatureLevels.tempMinus30C);
            batteryState.setControlState(defaultPolicy ? ControlState.Enabled : ControlState.Disabled);
            ServiceLevel level = ServiceLevel.Normal;
            // The checks run coldest first and the first match wins: a temperature at or below
            // both constants gives Unsupported before any Blocked test.
            if (batteryState.getTemperature().isAtOrBefore(TemperatureLevels.tempMinus30CAlt) && batteryState.getTemperature().isAtOrBefore(TemperatureLevels.tempMinus35C)) {
                level = ServiceLevel.Unsupported;
            }
            else if (batteryState.isOverheated() || batteryState.getTemperature().isAtOrBefore(limits.getChargingBlocked()) || batteryState.getTemperature().isAtOrBefore(limits.getDischargingBlocked()) || (batteryState.getHealthState() == ServiceLevel.Blocked && (batteryState.getTemperature().isBefore(limits.getDischargingRestored()) || batteryState.getTemperature().isBefore(limits.getChargingRestored())))) {
                // Blocked covers three cases: the overheated flag, a temperature at or below
                // either blocked limit, and hysteresis. Under hysteresis, a battery already
                // Blocked stays Blocked while it is colder than either restore limit, which is why
                // the previous health state is read. Example with charging limits of -10/-5 °C and
                // discharging limits of -20/-15 °C, assuming the Unsupported test does not match:
                // -12 °C blocks, and a rise to -7 °C stays Blocked.
                level = ServiceLevel.Blocked;
            }
            else if (batteryState.getTemperature().isAtOrBefore(Temperature.fromCelsius(limits.getChargingBlocked().toCelsius() + 5F)) || batteryState.getTemperature().isAtOrBefore(Temperature.fromCelsius(limits.getDischargingBlocked().toCelsius() + 5F))) {
                // Low is a 5 °C margin above either blocked limit. Continuing the example, -5 °C
                // leaves Blocked for Low, and -4 °C is Normal.
                level = ServiceLevel.Low;
            }
            batteryState.setHealthState(level);
        }

        // Skips channel-2 events that are not newer than data already received over Bluetooth.
        private boolean isBluetoothThrottled(final TimedEvent event)
        {
            // Looking up the descriptor throws for non-battery origins. The reading is created
            // here even when the event ends up skipped.
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // Example: a reading last stamped 1000 over Bluetooth skips a channel-2 event stamped
            // 1000 or earlier and accepts one stamped 1001. A reading from any other connection
            // type skips nothing.
            return batteryState.getDataSourceType() == ConnectionType.Bluetooth && event.getOrigin().getSource() == 2 && batteryState.getTimestamp() >= event.getTimestamp();
        }

        private boolean updateIdentifier(final SignalEvent event, final SourceReading batteryState)
        {
            // Forced signals go to the hub signal slot and others to the battery's own slot. The
            // method returns true only when the stored value changed, and that result is what
            // marks the battery.
            if (event.isForced()) {
                if (!Objects.equals(batteryState.getHubSignalStrength(), event.getSignal())) {
                    batteryState.setHubSignalStrength(event.getSignal());
                    return true;
                }
            }
            else if (!Objects.equals(batteryState.getSignalStrength(), event.getSignal())) {
                batteryState.setSignalStrength(event.getSignal());
                return true;
            }
            return false;
        }

        private static void storeVoltage(final HostedDevice descriptor, final SourceReading batteryState, final UsageTracker voltageHistory)
        {
            // Records the kind-1 capacity, read through getCurrent, under this battery's logical
            // id in the tracker.
            voltageHistory.updateValue(descriptor.getLogicalId(), batteryState.getCurrent());
        }

        private static void logBankVoltage(final VoltagesEvent event, final int[] bankVoltages, final int index)
        {
            Timber.tag("info_battery").d("[%s] Bank voltage: %dmV for cell #%d (of %d)", event.getOrigin(), bankVoltages[index], index, bankVoltages.length);
        }

        private static void logCellVoltage(final SwitcherEvent event, final Map allVoltages, final Map.Entry return$)
        {
            Timber.tag("info_battery").d("[%s] Bank voltage: %dmV for cell #%d (of %d)", event.getOrigin(), return$.getValue(), return$.getKey(), allVoltages.size());
        }

        private HostedDevice getBatteryDescriptor(final TimedEvent event)
        {
            final HostedDevice descriptor = (BatteryManager.this.batteryService.getSession(event.getOrigin()));
            // Throws IllegalArgumentException when the origin's session is not a battery. Because
            // send and sendAll reach this for each event, such an event ends the call before any
            // refresh is scheduled.
            Preconditions.checkArgument(descriptor.getCategory() == DeviceCategory.Battery);
            return descriptor;
        }

        private PhysicalDeviceType getBatteryType(final TimedEvent event)
        {
            final PhysicalDeviceType type = BatteryManager.this.batteryService.describeSession(event.getOrigin());
            // Only ValbeVex and SmartLiBms pass; any other type raises IllegalArgumentException in
            // the handlers that call this.
            Preconditions.checkArgument(type == PhysicalDeviceType.ValbeVex || type == PhysicalDeviceType.SmartLiBms);
            return type;
        }

        /**
         * Runs after each applied event and records the delivering connection and its timestamp.
         * These are the two values isBluetoothThrottled compares for later events.
         */
        private void updateConnectionType(final TimedEvent event)
        {
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            final ConnectionType connectionType = ConnectionTypes.fromValue(event.getOrigin().getSource());
            // A ConfigInProgressEvent does not change the recorded connection type.
            if (!(event instanceof ConfigInProgressEvent) && !Objects.equals(connectionType, batteryState.getDataSourceType())) {
                batteryState.setDataSourceType(connectionType);
                this.changedBatteries.add(descriptor.getLogicalId());
            }
            // Forced signals, and Bluetooth data from a Multiplexer, keep the previous timestamp,
            // so they do not move the throttling point.
            if (event instanceof SignalEvent && ((SignalEvent) event).isForced()) {
                return;
            }
            if (descriptor.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer && connectionType == ConnectionType.Bluetooth) {
                return;
            }
            // Any different timestamp is stored, including an earlier one.
            if (event.getTimestamp() != batteryState.getTimestamp()) {
                batteryState.setTimestamp(event.getTimestamp());
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void visitFlagEvent(final FlagEvent event)
        {
            Timber.tag("info_battery").d("[%s] Protection 'cell under low temperature': %s", event.getOrigin(), event.isFlag());
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // A change in the flag re-derives the service level, using the battery's limits or the
            // no-limits branch when none have arrived.
            if (batteryState.isOverheated() != event.isFlag()) {
                batteryState.setOverheated(event.isFlag());
                this.updateBatteryStatus(batteryState, BatteryManager.this.getTemperatureLimits(descriptor));
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public Optional find(final Class type)
        {
            return this.eventDispatcher.find(type);
        }

        @Override
        public void visitReport(final ReportEvent event)
        {
            super.visitReport(event);
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // The report value is treated as the temperature. For ValbeVex types, the
            // protection flag is refreshed before the status is derived.
            if (!Objects.equals(batteryState.getTemperature(), event.getReport())) {
                batteryState.setTemperature(event.getReport());
                // The limits may be null; updateBatteryStatus then falls back to the overheated
                // flag.
                final ThermalThresholds limits = BatteryManager.this.getTemperatureLimits(descriptor);
                if (this.getBatteryType(event) == PhysicalDeviceType.ValbeVex) {
                    BatteryManager.updateProtection(BatteryManager.this, batteryState);
                }
                this.updateBatteryStatus(batteryState, limits);
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void visitStateOfCharge(final StateOfChargeEvent event)
        {
            super.visitStateOfCharge(event);
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // The percent is kept in the time-remaining slot, which updateProtectionFlag compares
            // with 5.
            if (batteryState.getTimeRemaining() != event.getPercent()) {
                batteryState.setTimeRemaining(event.getPercent());
                if (this.getBatteryType(event) == PhysicalDeviceType.ValbeVex) {
                    BatteryManager.updateProtection(BatteryManager.this, batteryState);
                }
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void visitCycleCount(final CycleCountEvent event)
        {
            super.visitCycleCount(event);
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            if (batteryState.getEnergy() != event.getCycles()) {
                // The cycle count is kept through setEnergy and feeds no derived value here.
                batteryState.setEnergy(event.getCycles());
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void sendAll(final TimedEvent... events)
        {
            // Cleared first so that only this batch's changes are scheduled.
            this.changedBatteries.clear();
            for (final TimedEvent event : events) {
                // A throttled event is skipped whole, including updateConnectionType, so it moves
                // neither the timestamp nor the connection type.
                if (this.isBluetoothThrottled(event)) {
                    continue;
                }
                // Visiting comes before updateConnectionType, so the handlers see the timestamp
                // and connection type left by earlier events.
                event.apply(this);
                this.updateConnectionType(event);
            }
            // One refresh request per changed id after the whole batch, however many events
            // touched it.
            for (final String mac : (Set<String>) this.changedBatteries) {
                BatteryManager.scheduleUpdate(BatteryManager.this, mac);
            }
        }

        @Override
        public void visitStateEvent(final StateEvent event)
        {
            Timber.tag("info_battery").d("[%s] Protection 'cell under voltage': %b", event.getOrigin(), event.isFlag());
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // The under-voltage flag is kept through setFullyCharged.
            if (batteryState.isFullyCharged() != event.isFlag()) {
                batteryState.setFullyCharged(event.isFlag());
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void visitTimestamp(final TimestampEvent event)
        {
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            // Timestamp events are accepted only from a Multiplexer or from source 1; anything
            // else raises IllegalArgumentException.
            Preconditions.checkArgument(descriptor.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer || event.getOrigin().getSource() == 1);
            final SourceReading state = BatteryManager.this.getOrCreateState(descriptor);
            if (!Objects.equals(state.getTimestamp(), event.getTimestamp())) {
                state.setTimestamp(event.getTimestamp());
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void visitVoltage(final VoltageEvent event)
        {
            super.visitVoltage(event);
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // Millivolts are kept in the max-capacity slot, which updateProtectionFlag compares
            // with 12800.
            if (batteryState.getMaxCapacity() != event.getMillivolts()) {
                batteryState.setMaxCapacity(event.getMillivolts());
                if (this.getBatteryType(event) == PhysicalDeviceType.ValbeVex) {
                    BatteryManager.updateProtection(BatteryManager.this, batteryState);
                }
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void visitVoltages(final VoltagesEvent event)
        {
            super.visitVoltages(event);
            // Copies the list to an int[] so that Arrays.equals can compare it element by element
            // with the stored cells. Every cell is logged first.
            final int[] bankVoltages = event.getVoltages().stream().mapToInt(Integer::intValue).toArray();
            IntStream.range(0, bankVoltages.length).forEach(new IntArrayConsumer(event, bankVoltages));
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            if (!Arrays.equals(batteryState.getBankVoltages(), bankVoltages)) {
                batteryState.setBankVoltages(bankVoltages);
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void visitSignal(final SignalEvent event)
        {
            super.visitSignal(event);
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            if (this.updateIdentifier(event, batteryState)) {
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void visitAtte(final AtteEvent event)
        {
            super.visitAtte(event);
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // For SmartLiBms, applyChargeLimit immediately overwrites the received minutes with
            // its own estimate. For ValbeVex this happens only while charging.
            if (batteryState.getVoltageLevel() != event.getMinutes()) {
                batteryState.setVoltage(event.getMinutes());
                BatteryManager.updateChargeLimit(BatteryManager.this, descriptor, batteryState);
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void visitTemperatureQuadEvent(final TemperatureQuadEvent event)
        {
            Timber.tag("info_battery").d("[%s] Under temperature values: %s, %s, %s, %s", event.getOrigin(), event.getFirst(), event.getSecond(), event.getThird(), event.getFourth());
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // Creates the thresholds on the first such event; all four limits are overwritten each
            // time.
            final ThermalThresholds limits = BatteryManager.this.getOrCreateLimitsByDevice(descriptor);
            limits.setChargingBlocked(event.getFirst());
            limits.setChargingRestored(event.getSecond());
            limits.setDischargingBlocked(event.getThird());
            limits.setDischargingRestored(event.getFourth());
            // Skips re-deriving while the stored temperature still equals
            // Temperature.ABSOLUTE_ZERO.
            if (!batteryState.getTemperature().equals(Temperature.ABSOLUTE_ZERO)) {
                this.updateBatteryStatus(batteryState, limits);
            }
            // Marked as changed on every such event, even when the limits are the same.
            this.changedBatteries.add(descriptor.getLogicalId());
        }

        @Override
        public void visitCapacity(final CapacityEvent event)
        {
            super.visitCapacity(event);
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // Kind 1 is stored with setCurrent, kind 2 with setFullCharge and kind 0 with
            // setChargeCounter. Each kind returns early when its value is unchanged. Any other
            // kind returns without marking the battery.
            switch (event.getKind()) {
                case 1:
                    if (batteryState.getCurrent() == event.getMilliampHours()) {
                        return;
                    }
                    batteryState.setCurrent(event.getMilliampHours());
                    BatteryManager.updateChargeLimit(BatteryManager.this, descriptor, batteryState);
                    // Only kind 1 is forwarded. When findLimitsFor resolves the battery, the
                    // result goes to a ForwardingConsumer built with this descriptor and reading.
                    BatteryManager.findLimitsFor(BatteryManager.this, descriptor).ifPresent(new ForwardingConsumer(descriptor, batteryState));
                    break;
                case 2:
                    if (batteryState.getFullCharge() == event.getMilliampHours()) {
                        return;
                    }
                    batteryState.setFullCharge(event.getMilliampHours());
                    BatteryManager.updateChargeLimit(BatteryManager.this, descriptor, batteryState);
                    break;
                case 0:
                    if (batteryState.getVoltage() == event.getMilliampHours()) {
                        return;
                    }
                    batteryState.setChargeCounter(event.getMilliampHours());
                    // For SmartLiBms, setFullCharge is given getVoltage before the estimate is
                    // recomputed.
                    if (descriptor.getPhysicalDevice().type() == PhysicalDeviceType.SmartLiBms) {
                        batteryState.setFullCharge(batteryState.getVoltage());
                    }
                    BatteryManager.updateChargeLimit(BatteryManager.this, descriptor, batteryState);
                    break;
                default:
                    return;
            }
            this.changedBatteries.add(descriptor.getLogicalId());
        }

        @Override
        public void visitSwitcher(final SwitcherEvent event)
        {
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final Map allVoltages = event.getExtras();
            // Logs at most four entries, and does so before the slot check.
            allVoltages.entrySet().stream().limit(4L).forEach(new MapEntryConsumer(event, allVoltages));
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            boolean changed = false;
            final int bankCount = event.getSlot();
            // A negative slot leaves the stored cells untouched.
            if (bankCount < 0) {
                return;
            }
            // A different cell count resets all cells to -1 before applying the new values.
            if (bankCount != batteryState.getBankVoltages().length) {
                batteryState.setBankVoltages(new int[bankCount]);
                Arrays.fill(batteryState.getBankVoltages(), -1);
                changed = true;
            }
            // Example: stored cells [3300, 3310, 3320] and a slot of 4 with extras {0: 3300, 5:
            // 3400} give [3300, -1, -1, -1], because key 5 is out of range and skipped. Without a
            // resize, an entry equal to the stored cell is not a change.
            for (final Map.Entry entry : (Set<Map.Entry>) event.getExtras().entrySet()) {
                final int cellIndex = ((Integer) entry.getKey()).intValue();
                if (cellIndex < 0 || cellIndex >= batteryState.getBankVoltages().length) {
                    continue;
                }
                final int cellVoltage = batteryState.getBankVoltages()[cellIndex];
                if (changed) {
                    // After a resize, every in-range entry is written, equal or not.
                    batteryState.getBankVoltages()[cellIndex] = (int) (Integer) entry.getValue();
                }
                else {
                    if (cellVoltage == (int) (Integer) entry.getValue()) {
                        continue;
                    }
                    batteryState.getBankVoltages()[cellIndex] = (int) (Integer) entry.getValue();
                    changed = true;
                }
            }
            if (changed) {
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void visitTemperatureArrayEvent(final TemperatureArrayEvent event)
        {
            Timber.tag("info_battery").d("[%s] Temperatures: %s", event.getOrigin(), Arrays.toString(event.getValues()));
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // The maximum of the array becomes the battery's temperature. Unlike visitReport, this
            // path does not refresh the protection flag.
            final Temperature newTemp = event.getMaximum();
            if (!Objects.equals(batteryState.getTemperature(), newTemp)) {
                batteryState.setTemperature(newTemp);
                final ThermalThresholds limits = BatteryManager.this.getTemperatureLimits(descriptor);
                this.updateBatteryStatus(batteryState, limits);
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }

        @Override
        public void send(final TimedEvent event)
        {
            // The single-event form of sendAll, with the same steps.
            this.changedBatteries.clear();
            if (this.isBluetoothThrottled(event)) {
                return;
            }
            event.apply(this);
            this.updateConnectionType(event);
            for (final String mac : (Set<String>) this.changedBatteries) {
                BatteryManager.scheduleUpdate(BatteryManager.this, mac);
            }
        }

        @Override
        public void visitCurrent(final CurrentEvent event)
        {
            super.visitCurrent(event);
            final HostedDevice descriptor = this.getBatteryDescriptor(event);
            final SourceReading batteryState = BatteryManager.this.getOrCreateState(descriptor);
            // Milliamps are kept in the capacity slot, from which applyChargeLimit derives the
            // charge state.
            if (batteryState.getCapacity() != event.getMilliamps()) {
                batteryState.setCapacity(event.getMilliamps());
                BatteryManager.updateChargeLimit(BatteryManager.this, descriptor, batteryState);
                this.changedBatteries.add(descriptor.getLogicalId());
            }
        }
    }
}
