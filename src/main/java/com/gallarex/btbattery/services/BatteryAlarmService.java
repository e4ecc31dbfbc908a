/*
 * Keeps per-battery alarm state in step with battery statistics and forwards each raise or clear
 * to an AlarmNotifier. Events from the profile store, session registry, battery store and device
 * store lead either into processBattery, which runs the Blocked, Low and Unsupported checks in
 * that order, or into clearAlarms, which drops every kind for an id. The listeners look batteries
 * up through currentSource. start assigns it only when the scope subscription is made, and stop
 * sets it back to null. Each scope event rescans all batteries against the new scope.
 */
package com.gallarex.btbattery.services;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.battery2.ProfileBatteryStore;
import app.battery2.ProfileScopedBatteryStore;
import collections.AlarmMap;
import collections.BatteryNotifier;
import collections.SetFactory;
import component.Component;
import app.connection.SessionRegistry;
import app.devices4.MultiplexedDeviceIdMapper;
import device.DeviceCategory;
import device.HostedDevice;
import io.reactivex.disposables.CompositeDisposable;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import logging.Logger2;
import app.device.BatteryIdFunction;
import app.device4.ProfileStore;
import app.device4.ServiceLevel;
import app.reflect.Bindings;
import app.reflect.DeviceState;
import app.battery4.ControlState;
import app.battery4.StatsSource;
import app.battery4.ThermalThresholds;
import device.store.DeviceStore;
import org.reactivestreams.Subscription;
import app.profile.WorkspaceProfileId;

/**
 * Tracks Blocked, Low and Unsupported alarms per battery identifier in activeAlarms and mirrors
 * each change to alarmSink. Batteries in silencedBatteries have their alarms cleared, never
 * raised. currentSource is null before the scope subscription in start and after stop.
 */
public final class BatteryAlarmService implements Component {
    /**
     * Either defaultSource itself or a ProfileScopedBatteryStore over it for the primary workspace
     * profile; updateScope reassigns it, and the listeners find batteries through it.
     */
    private BatteryStore currentSource;
    /**
     * Re-evaluates a battery when its profile data changes, but only if the current scope still
     * finds it; an absent battery is logged and its alarms are left as they are, unlike
     * batteryListener, which clears them.
     */
    private final ProfileStore.ProfileListener dataUpdateListener = new ProfileStore.ProfileListener() {
        @Override
        public void onChanged(String id) {
            Logger2.tag("alarms_temp").debug("Battery data updated: %s", id);
            Optional<BatteryDevice> battery = currentSource.findDeviceInProfile(id);

            if (!battery.isPresent()) {
                Logger2.tag("alarms_temp").debug("Battery is removed or out of scope: %s", id);
                return;
            }

            processBattery(battery.get());
        }
    };
    private final SessionRegistry.RegistryListener removalListener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice device) {
            // Only battery-category devices reported through onCreated get their alarms cleared;
            // other categories are ignored.
            if (device.getCategory() != DeviceCategory.Battery) {
                return;
            }

            String id = device.getLogicalId();
            Logger2.tag("alarms_temp").debug("Battery removed: %s", id);
            clearAlarms(id);
        }
    };
    private final BatteryStore.Observer batteryListener = new BatteryStore.Observer() {
        @Override
        public void onBatteryRemoved(String id) {

        }

        @Override
        public void onBatteryAdded(String id) {
            // An added battery that is in scope and not silenced is fully re-evaluated; in every
            // other case all its alarms are cleared, so an out-of-scope add leaves no notification
            // behind.
            Optional<BatteryDevice> battery = currentSource.findDeviceInProfile(id);

            if (battery.isPresent()) {
                Logger2.tag("alarms_temp").debug("Battery data updated: %s", id);

                if (silencedBatteries.contains(id)) {
                    Logger2.tag("alarms_temp").debug("Battery is silenced: %s", id);
                    clearAlarms(id);
                    return;
                }

                processBattery(battery.get());
            }

            else {
                Logger2.tag("alarms_temp").debug("Battery is removed or out of scope: %s", id);
                clearAlarms(id);
            }
        }
    };
    private final DeviceStore.StoreListener multiplexerListener = new MultiplexerListener(this);
    private final BatteryStore.Listener alarmStateListener = new BatteryStore.Listener() {
        @Override
        public void onBatteryChanged(String id) {
            // Acts only for ids that already hold an alarm entry, re-sending the notification for
            // each kind held, using the current thresholds. It adds or removes no kind itself
            // except through clearAlarms for silenced batteries, and does nothing when no
            // thresholds are found.
            if (!activeAlarms.containsKey(id)) {
                return;
            }

            if (silencedBatteries.contains(id)) {
                Logger2.tag("alarms_temp").debug("Battery is silenced: %s", id);
                clearAlarms(id);
                return;
            }

            Optional<ThermalThresholds> thresholds = batteryService.find(id);

            if (!thresholds.isPresent()) {
                return;
            }

            ThermalThresholds data = thresholds.get();
            Set<AlarmKind> state = activeAlarms.get(id);

            if (state.contains(AlarmKind.Unsupported)) {
                alarmSink.updateScopeNotification(id, data.getChargingRestored(), data.getDischargingRestored());
            }

            if (state.contains(AlarmKind.Blocked)) {
                alarmSink.resetNotification(id);
            }

            if (state.contains(AlarmKind.Low)) {
                alarmSink.muteNotification(id);
            }
        }
    };

    private final DeviceState scopeSource;
    private final SessionRegistry deviceEvents;
    private final ProfileStore batteryService;
    private final ProfileBatteryStore defaultSource;
    private final DeviceStore multiplexerService;
    private final AlarmNotifier alarmSink;
    private final CompositeDisposable disposables;
    /**
     * Maps a battery id to its raised AlarmKinds; the boolean returned by put decides whether the
     * update methods notify the sink.
     */
    private final AlarmMap activeAlarms;
    /**
     * Ids of silenced battery-type devices on the hubs, filled by loadSilencedBatteries and
     * changed by MultiplexerListener.
     */
    private final Set<String> silencedBatteries;

    /**
     * Only stores dependencies and creates empty state; nothing is registered until start.
     */
    public BatteryAlarmService(
            SessionRegistry sessions,
            ProfileStore batteries,
            ProfileBatteryStore storage,
            DeviceStore multiplexer,
            AlarmNotifier sink,
            DeviceState scope
    ) {
        this.deviceEvents = sessions;
        this.batteryService = batteries;
        this.defaultSource = storage;
        this.multiplexerService = multiplexer;
        this.alarmSink = sink;
        this.scopeSource = scope;

        this.disposables = new CompositeDisposable();
        this.activeAlarms = BatteryNotifier.create();
        this.silencedBatteries = SetFactory.newSet();
    }

    private static boolean isBattery(MultiplexedDevice device) {
        return device.getType() == DeviceCategory.Battery;
    }

    private void onScopeChanged(Subscription subscription) {
        updateScope();
    }

    private void onScopeEvent(Object event) {
        refreshBatteries();
    }

    /**
     * Removes every kind for the id and sends each kind's clearing call, the same ones the update
     * methods send in their else branches: dismissNotification for Unsupported, notifyLowBattery
     * for Low, clearNotification for Blocked. The calls go out even when no alarm was held.
     */
    private void clearAlarms(String id) {
        activeAlarms.removeAll(id);
        alarmSink.dismissNotification(id);
        alarmSink.notifyLowBattery(id);
        alarmSink.clearNotification(id);
    }

    /**
     * With a primary workspace profile present, batteries are seen through a scoped store wrapping
     * defaultSource; otherwise defaultSource is used directly, which refreshBatteries checks by
     * reference equality.
     */
    private void updateScope() {
        Optional<WorkspaceProfileId> scope = scopeSource.findPrimary();

        if (scope.isPresent()) {
            Logger2.tag("alarms_temp").debug("Changing to scope: %s", scope.get());
            currentSource = new ProfileScopedBatteryStore(scope.get(), defaultSource);
        }

        else {
            Logger2.tag("alarms_temp").debug("Changing to no scope");
            currentSource = defaultSource;
        }
    }

    private void refreshBatteries() {
        updateScope();

        Collection<BatteryDevice> actualValues = currentSource.listDevices();

        Collection<BatteryDevice> removedDevices;

        // Only a scoped source can hide batteries: the ids it lists are removed from a map of all
        // default-store batteries, and what remains is cleared. For example, default A, B, C with
        // scope A, C leaves B, whose alarms are cleared, then A and C go on to the loop below.
        if (currentSource == defaultSource) {
            removedDevices = Collections.emptyList();
        }

        else {
            // Collectors.toMap throws IllegalStateException if two default-store batteries share
            // an id.
            Map<String, BatteryDevice> removedBatteries = (Map<String, BatteryDevice>) defaultSource.listDevices().stream().collect(Collectors.toMap(new BatteryIdFunction(), Function.identity()));
            actualValues.stream().map(new BatteryIdFunction()).forEach(removedBatteries::remove);
            removedDevices = removedBatteries.values();
        }

        for (BatteryDevice battery : removedDevices) {
            Logger2.tag("alarms_temp").debug("Battery is out of scope: %s", battery.getLogicalId());
            clearAlarms(battery.getLogicalId());
        }

        for (BatteryDevice battery : actualValues) {
            // Batteries that already hold an alarm entry are skipped, so a rescan only evaluates
            // ids not yet tracked.
            if (activeAlarms.containsKey(battery.getLogicalId())) {
                continue;
            }

            processBattery(battery);
        }
    }

    /**
     * Opens the statistics stream once and shares it across the three checks. Each check tests
     * silencedBatteries first, so a silenced battery goes through clearAlarms once per check and
     * keeps no alarm.
     */
    private void processBattery(BatteryDevice battery) {
        String id = battery.getLogicalId();
        StatsSource statistics = batteryService.openStream(id);

        updateBlockedAlarm(id, statistics);
        updateLowAlarm(id, statistics);
        updateUnsupportedAlarm(id, statistics);
    }

    private void updateBlockedAlarm(String id, StatsSource statistics) {
        if (silencedBatteries.contains(id)) {
            Logger2.tag("alarms_temp").debug("Battery is silenced: %s", id);
            clearAlarms(id);
            return;
        }

        // Blocked needs Blocked mode while health is not Enabled; for example Blocked mode with
        // Enabled health takes the else branch and removes it.
        boolean allowed = statistics.getMode() == ServiceLevel.Blocked && statistics.getHealth() != ControlState.Enabled;

        if (allowed) {
            // The sink is told to raise only when put returns true, while the else branch sends
            // its clearing call on every evaluation, held or not.
            if (activeAlarms.put(id, AlarmKind.Blocked)) {
                Logger2.tag("alarms_temp").info("Trigger blocked (winter) alarm: state=%d mode=%b", statistics.getMode().ordinal(), statistics.getHealth() == ControlState.Enabled);
                alarmSink.resetNotification(id);
            }
        }

        else {
            activeAlarms.remove(id, AlarmKind.Blocked);
            alarmSink.clearNotification(id);
        }
    }

    private void updateLowAlarm(String id, StatsSource statistics) {
        if (silencedBatteries.contains(id)) {
            Logger2.tag("alarms_temp").debug("Battery is silenced: %s", id);
            clearAlarms(id);
            return;
        }

        // Same rule as Blocked but for Low mode; raising calls muteNotification and clearing calls
        // notifyLowBattery.
        boolean allowed = statistics.getMode() == ServiceLevel.Low && statistics.getHealth() != ControlState.Enabled;

        if (allowed) {
            if (activeAlarms.put(id, AlarmKind.Low)) {
                Logger2.tag("alarms_temp").info("Trigger blocked (winter) alarm: state=%d mode=%b", statistics.getMode().ordinal(), statistics.getHealth() == ControlState.Enabled);
                alarmSink.muteNotification(id);
            }
        }

        else {
            activeAlarms.remove(id, AlarmKind.Low);
            alarmSink.notifyLowBattery(id);
        }
    }

    private void updateUnsupportedAlarm(String id, StatsSource statistics) {
        if (silencedBatteries.contains(id)) {
            Logger2.tag("alarms_temp").debug("Battery is silenced: %s", id);
            clearAlarms(id);
            return;
        }

        Optional<ThermalThresholds> thresholds = batteryService.find(id);

        // Without thresholds the method returns before looking at the mode, so an existing
        // Unsupported entry stays and nothing is raised or cleared.
        if (!thresholds.isPresent()) {
            return;
        }

        // Unlike the other two checks, health is ignored: Unsupported mode alone raises it, and
        // the notification carries the charging and discharging restore values from the
        // thresholds.
        boolean allowed = statistics.getMode() == ServiceLevel.Unsupported;
        ThermalThresholds data = thresholds.get();

        if (allowed) {
            if (activeAlarms.put(id, AlarmKind.Unsupported)) {
                Logger2.tag("alarms_temp").info("Trigger blocked (winter) alarm: state=%d mode=%b", statistics.getMode().ordinal(), statistics.getHealth() == ControlState.Enabled);
                alarmSink.updateScopeNotification(id, data.getChargingRestored(), data.getDischargingRestored());
            }
        }

        else {
            activeAlarms.remove(id, AlarmKind.Unsupported);
            alarmSink.dismissNotification(id);
        }
    }

    /**
     * Returns every multiplexed device of the hub without filtering; loadSilencedBatteries applies
     * isBattery itself.
     */
    public static Stream streamBatteries(HubDevice device) {
        return batteryStream(device);
    }

    // Accessors used by MultiplexerListener.
    static ProfileBatteryStore getDefaultSource(BatteryAlarmService service) {
        return service.defaultSource;
    }

    static DeviceStore getMultiplexerService(BatteryAlarmService service) {
        return service.multiplexerService;
    }

    static Set<String> getSilencedBatteries(BatteryAlarmService service) {
        return service.silencedBatteries;
    }

    static BatteryStore getCurrentSource(BatteryAlarmService service) {
        return service.currentSource;
    }

    /**
     * Lets MultiplexerListener run the full three-check evaluation for one battery.
     */
    static void handleBattery(BatteryAlarmService service, BatteryDevice battery) {
        service.processBattery(battery);
    }

    private static Stream<MultiplexedDevice> batteryStream(HubDevice device) {
        return device.getDevices().stream();
    }

    private void loadSilencedBatteries() {
        // Collects the ids of silenced battery-type devices across every hub in the device store;
        // entries already in the set are kept, so this only adds.
        Set<String> silent = (Set<String>) ((List<HubDevice>) multiplexerService.listDevices()).stream().flatMap(BatteryAlarmService::batteryStream)
                .filter(BatteryAlarmService::isBattery).filter(MultiplexedDevice::isSilenced)
                .map(new MultiplexedDeviceIdMapper()).collect(Collectors.toSet());
        silencedBatteries.addAll(silent);
    }

    @Override
    public void start() {
        // Listeners are registered and silenced ids loaded before the scope subscription below
        // assigns currentSource.
        this.batteryService.addListener(this.dataUpdateListener);
        this.deviceEvents.addListener(this.removalListener);
        this.defaultSource.addObserver(this.batteryListener);
        this.defaultSource.addListener(this.alarmStateListener);
        this.multiplexerService.addObserver(this.multiplexerListener);
        this.loadSilencedBatteries();
        CompositeDisposable disposables = this.disposables;
        // doOnSubscribe runs updateScope when the subscription is made, and each emitted value
        // calls refreshBatteries, which ignores the mapped value and re-reads the primary profile
        // itself.
        disposables.add(this.scopeSource.getSubject().map(Bindings.bind(this.scopeSource, state -> ((DeviceState) state).findPrimary())).doOnSubscribe(subscription -> this.onScopeChanged((Subscription)subscription)).subscribe(o -> this.onScopeEvent(o)));
    }

    /**
     * Drops all alarm, silence and scope state, so a later start rebuilds it from the stores.
     */
    @Override
    public void stop() {
        this.deviceEvents.removeListener(this.removalListener);
        this.batteryService.removeListener(this.dataUpdateListener);
        this.defaultSource.removeObserver(this.batteryListener);
        this.defaultSource.removeListener(this.alarmStateListener);
        this.multiplexerService.removeObserver(this.multiplexerListener);
        // Clearing the CompositeDisposable disposes the scope subscription, so no further rescans
        // run.
        this.disposables.clear();
        this.activeAlarms.clear();
        this.silencedBatteries.clear();
        this.currentSource = null;
    }

    /**
     * The three alarm kinds a battery id can hold in activeAlarms.
     */
    private enum AlarmKind {
        Unsupported,
        Low,
        Blocked,
    }
}
