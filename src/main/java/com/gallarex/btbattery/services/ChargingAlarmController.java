/*
 * Keeps a per-battery charging alarm in step with battery stats, the active profile scope and
 * multiplexer silencing. Changes are routed to processBattery, which clears silenced batteries and
 * otherwise reads isCharging from the stats stream, or straight to clearChargingAlarm.
 * blockedCharging remembers which ids have the alarm raised, so unmuteNotification fires once per
 * charging spell. silencedBatteries is seeded from the hub list in start() and then kept current
 * by the multiplexer listener. scopedBatteries is the view used for lookups; it is set when
 * start() subscribes to scope changes and nulled by stop(), so the listener callbacks rely on that
 * subscription having run.
 */
package com.gallarex.btbattery.services;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.battery2.ProfileBatteryStore;
import app.battery2.ProfileScopedBatteryStore;
import app.battery4.StatsSource;
import app.connection.SessionRegistry;
import app.device.BatteryIdFunction;
import app.device4.ProfileStore;
import app.devices4.MultiplexedDeviceIdMapper;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;
import app.profile.WorkspaceProfileId;
import app.reflect.Bindings;
import app.reflect.DeviceState;

import component.Component;

import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;

import device.store.DeviceStore;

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

import util.SetFactory;
import io.reactivex.disposables.CompositeDisposable;

public final class ChargingAlarmController implements Component {
    private final SessionRegistry connectionManager;
    private final ProfileStore batteryMonitor;
    private final ProfileBatteryStore allBatteries;
    private final DeviceStore multiplexerService;
    private final AlarmNotifier alarmNotifier;
    private final DeviceState scopeProvider;
    private final CompositeDisposable disposables;
    /**
     * Ids whose charging alarm is raised; an id is added on its first charging reading and removed
     * when charging stops, when the battery is silenced, or when it leaves scope.
     */
    private final Set<String> blockedCharging;
    /**
     * Ids that a multiplexer reports as silenced; these are never put through the charging check,
     * only cleared.
     */
    private final Set<String> silencedBatteries;
    /**
     * Fires on a stats change for one id; the battery is re-evaluated only if the current scope
     * still holds it.
     */
    private final ProfileStore.ProfileListener batteryDataListener = new ProfileStore.ProfileListener() {
        @Override
        public void onChanged(String identifier) {
            Logger2.withTag("alarms_block").info("Battery data updated: %s", identifier);

            // The lookup goes through the scoped store, so batteries outside the current scope are
            // ignored here. Unlike onBatteryAdded, this path does not cancel their alarm.
            Optional<BatteryDevice> battery = scopedBatteries.findDeviceInProfile(identifier);
            if (!battery.isPresent()) {
                Logger2.withTag("alarms_block").info("Battery is removed or out of scope: %s", identifier);
                return;
            }

            processBattery(battery.get());
        }
    };
    /**
     * Null before start() subscribes and after stop(); otherwise either a
     * ProfileScopedBatteryStore over allBatteries, or allBatteries itself when there is no primary
     * profile.
     */
    private BatteryStore scopedBatteries;
    private final SessionRegistry.RegistryListener connectionListener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice deviceStats) {
            // Only Battery-category sessions matter; a new session for that logical id drops its
            // alarm state, and the next stats change decides again.
            if (deviceStats.getCategory() != DeviceCategory.Battery) {
                return;
            }

            String identifier = deviceStats.getLogicalId();
            Logger2.withTag("alarms_block").info("Battery removed: %s", identifier);

            clearChargingAlarm(identifier);
        }
    };
    private final BatteryStore.Observer batteryRemovalListener = new BatteryStore.Observer() {
        @Override
        public void onBatteryRemoved(String identifier) {
        }

        @Override
        public void onBatteryAdded(String identifier) {
            // A battery added to the store is checked at once if it is in scope, and otherwise has
            // any alarm dropped, so an out-of-scope battery does not keep one.
            Optional<BatteryDevice> battery = scopedBatteries.findDeviceInProfile(identifier);
            if (battery.isPresent()) {
                Logger2.withTag("alarms_block").info("Battery data updated: %s", identifier);
                processBattery(battery.get());
            } else {
                Logger2.withTag("alarms_block").info("Battery is removed or out of scope: %s", identifier);
                clearChargingAlarm(identifier);
            }
        }
    };
    private final DeviceStore.StoreListener multiplexerListener = new DeviceStore.StoreListener() {
        @Override
        public void onDeviceUpdated(String identifier, DeviceCategory category) {
            if (category != DeviceCategory.Battery) {
                return;
            }

            // Only batteries behind a Multiplexer are handled here; the hub store's
            // hasDeviceWithType answer becomes the battery's silenced flag.
            Optional<BatteryDevice> deviceInfo = allBatteries.findDeviceInProfile(identifier);
            if (!deviceInfo.isPresent()) {
                return;
            }

            BatteryDevice batteryDevice = deviceInfo.get();
            if (batteryDevice.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                return;
            }

            boolean removeBattery = multiplexerService.hasDeviceWithType(batteryDevice.getLogicalId(),
                    batteryDevice.getCategory());
            // Set.add and Set.remove return true only when membership changes, so the battery is
            // re-processed only on a flip. For example, a silenced id reported silenced again does
            // nothing, while one turning unsilenced is removed and re-checked for charging.
            if ((removeBattery && silencedBatteries.add(batteryDevice.getLogicalId()))
                    || (!removeBattery && silencedBatteries.remove(batteryDevice.getLogicalId()))) {

                // Re-read through the scoped store, so a battery outside the scope is left alone.
                scopedBatteries.findDeviceInProfile(batteryDevice.getLogicalId())
                        .ifPresent(updatedDevice -> processBattery((BatteryDevice) updatedDevice));
            }
        }

        @Override
        public void onEntryAdded(HubDevice hubDevice) {
        }
    };
    private final BatteryStore.Listener silenceListener = new BatteryStore.Listener() {
        @Override
        public void onBatteryChanged(String identifier) {
            // A silenced id loses its alarm; otherwise an id with a raised alarm gets
            // unmuteNotification again, and any other id is ignored.
            if (silencedBatteries.contains(identifier)) {
                Logger2.withTag("alarms_block").info("Battery is silenced: %s", identifier);
                clearChargingAlarm(identifier);
            } else if (blockedCharging.contains(identifier)) {
                alarmNotifier.unmuteNotification(identifier);
            }
        }
    };

    public ChargingAlarmController(SessionRegistry connectionManager, ProfileStore batteryMonitor,
                                   ProfileBatteryStore allBatteries, DeviceStore multiplexerService,
                                   AlarmNotifier alarmNotifier, final DeviceState scopeProvider) {
        this.connectionManager = connectionManager;
        this.batteryMonitor = batteryMonitor;
        this.allBatteries = allBatteries;
        this.multiplexerService = multiplexerService;
        this.alarmNotifier = alarmNotifier;
        this.scopeProvider = scopeProvider;

        disposables = new CompositeDisposable();
        blockedCharging = SetFactory.newSet();
        silencedBatteries = SetFactory.newSet();
    }

    private void onScopeChanged(final Object value) {
        updateScope();
    }

    private void onRefresh(Object unused) {
        reconcileScope();
    }

    /**
     * Removing the id first lets applyChargingStatus raise the alarm anew on the next charging
     * reading, since it only acts when add succeeds.
     */
    private void clearChargingAlarm(final String identifier) {
        // remove tag from list of blocked batteries
        blockedCharging.remove(identifier);

        alarmNotifier.showWarning(identifier);
    }

    private void updateScope() {
        // No primary profile means no filtering, so lookups then go to allBatteries.
        Optional<WorkspaceProfileId> scope = scopeProvider.findPrimary();
        if (scope.isPresent()) {
            Logger2.withTag("alarms_block").info("Changing to scope: %s", scope.get());
            scopedBatteries = new ProfileScopedBatteryStore(scope.get(), allBatteries);
        } else {
            Logger2.withTag("alarms_block").info("Changing to no scope");
            scopedBatteries = allBatteries;
        }
    }

    private void reconcileScope() {
        updateScope();

        // Recomputes which batteries are in scope and brings each alarm in line. Example:
        // allBatteries holds A, B and C and the scope holds A and C, so blockedSet is B. B's alarm
        // is cleared, and A and C are processed unless they are already in blockedCharging.
        Collection<BatteryDevice> allowedSet = scopedBatteries.listDevices();

        Collection<BatteryDevice> blockedSet;
        // skip hidden devices if no scope is applied
        BatteryStore scopedBatteries = this.scopedBatteries;
        // The identity check against allBatteries detects the unscoped case, where no battery can
        // be out of scope.
        if (scopedBatteries == allBatteries) {
            blockedSet = Collections.emptyList();
        } else {
            // Collectors.toMap throws IllegalStateException if two batteries share an id.
            Map<String, BatteryDevice> map = (Map<String, BatteryDevice>) allBatteries.listDevices().stream()
                    .collect(Collectors.toMap(new BatteryIdFunction(), Function.identity()));

            // Removing each allowed id leaves only the batteries outside the scope.
            allowedSet.stream()
                    .map(new BatteryIdFunction())
                    .forEach(map::remove);

            blockedSet = map.values();
        }

        for (BatteryDevice battery : blockedSet) {
            Logger2.withTag("alarms_block").info("Battery is out of scope: %s", battery.getLogicalId());
            clearChargingAlarm(battery.getLogicalId());
        }

        for (BatteryDevice battery : allowedSet) {
            // Ids already in blockedCharging are left as they are by a rescan; only later
            // callbacks can clear them.
            if (blockedCharging.contains(battery.getLogicalId())) {
                continue;
            }
            processBattery(battery);
        }
    }

    private void processBattery(BatteryDevice batteryDevice) {
        if (silencedBatteries.contains(batteryDevice.getLogicalId())) {
            Logger2.withTag("alarms_block").info("Battery is silenced: %s", batteryDevice.getLogicalId());
            clearChargingAlarm(batteryDevice.getLogicalId());
            return;
        }

        String noduleId = batteryDevice.getLogicalId();
        // Stats are read from batteryMonitor by logical id, the same id used as the key in both
        // sets.
        StatsSource statsView = batteryMonitor.openStream(noduleId);
        applyChargingStatus(noduleId, statsView);
    }

    private void applyChargingStatus(final String currentIdentifier, final StatsSource statsView) {
        // Charging raises the alarm, while not charging does the same as clearChargingAlarm.
        boolean batteryCharging = statsView.isCharging();
        if (batteryCharging) {
            // only the first detection raises the alarm
            if (blockedCharging.add(currentIdentifier)) {
                Logger2.withTag("alarms_block").warn("Trigger blocked charging alarm: %dmA %dmV",
                        statsView.getPeak(), statsView.getTotal());
                alarmNotifier.unmuteNotification(currentIdentifier);
            }
        } else {
            blockedCharging.remove(currentIdentifier);
            alarmNotifier.showWarning(currentIdentifier);
        }
    }

    private static Stream<MultiplexedDevice> streamBatteries(HubDevice hubDevice) {
        return hubDevice.getDevices().stream();
    }

    private static boolean isBatteryDevice(MultiplexedDevice device) {
        return device.getType() == DeviceCategory.Battery;
    }

    /**
     * Flattens the multiplexed devices of every hub and keeps the Battery-type ones flagged
     * silenced, mapped to their ids; the result is merged into the existing set rather than
     * replacing it.
     */
    private void loadSilencedBatteries() {
        Set<String> silencedBatteries = (Set<String>)
                ((List<HubDevice>) multiplexerService.listDevices()).stream()
                        .flatMap(hubDevice -> streamBatteries(hubDevice))
                        .filter(ChargingAlarmController::isBatteryDevice)
                        .filter(MultiplexedDevice::isSilenced)
                        .map(new MultiplexedDeviceIdMapper())
                        .collect(Collectors.toSet());
        this.silencedBatteries.addAll(silencedBatteries);
    }

    @Override
    public void start() {
        // Listeners are registered before the scope subscription below, and that subscription is
        // what first sets scopedBatteries.
        batteryMonitor.addListener(batteryDataListener);
        connectionManager.addListener(connectionListener);

        allBatteries.addObserver(batteryRemovalListener);
        allBatteries.addListener(silenceListener);
        multiplexerService.addObserver(multiplexerListener);

        // Loaded before the subscription, so any reconcile the subscription triggers already sees
        // the silenced ids.
        loadSilencedBatteries();

        // Scope changes reach updateScope through onScopeChanged and reconcileScope through
        // onRefresh. The handle is given to disposables, which stop() then calls clear() on.
        disposables.add(scopeProvider.getSubject()
                .distinctUntilChanged(Bindings.bind(scopeProvider, DeviceState::findPrimary))
                .doOnSubscribe(this::onScopeChanged)
                .subscribe(this::onRefresh));
    }

    /**
     * All state is reset, so a later start() begins with empty sets, reloads the silenced set and
     * waits for a new scope.
     */
    @Override
    public void stop() {
        connectionManager.removeListener(connectionListener);
        batteryMonitor.removeListener(batteryDataListener);

        allBatteries.removeObserver(batteryRemovalListener);
        allBatteries.removeListener(silenceListener);
        multiplexerService.removeObserver(multiplexerListener);

        // CompositeDisposable.clear disposes the scope subscription but leaves the container
        // usable, so a later start() can add to it; dispose() would not allow that.
        disposables.clear();
        blockedCharging.clear();
        silencedBatteries.clear();
        this.scopedBatteries = null;
    }
}
