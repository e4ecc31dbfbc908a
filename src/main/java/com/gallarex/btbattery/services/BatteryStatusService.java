/*
 * Tracks batteries and battery groups and posts a status through the alarm callback when a tracked
 * state changes enough. Listeners on the profile store, session registry, battery repository and
 * device store all lead into checkBattery, notifyIfChanged and checkGroup. These compare a freshly
 * built BatteryState with the one kept in currentStates. The scope subject decides whether
 * activeSource is the whole repository or a ProfileScopedBatteryStore, and each scope refresh
 * reconciles tracked state against it. stop clears every map and set and nulls activeSource.
 */
package com.gallarex.btbattery.services;

import collections.MapFactory;
import collections.SetFactory;

import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.BatteryStore;
import app.battery2.ProfileBatteryStore;
import app.battery2.ProfileScopedBatteryStore;

import app.battery4.StatsSource;

import app.connection.SessionRegistry;

import app.device4.ProfileStore;

import app.hub.HubDevice;
import app.hub.MultiplexedDevice;

import app.profile.WorkspaceProfileId;

import app.reflect.Bindings;
import app.reflect.ChargeState;
import app.reflect.DeviceState;
import app.reflect.SignalAggregate;

import component.Component;

import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;

import device.store.DeviceStore;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;


import logging.Logger2;

import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

public final class BatteryStatusService implements Component {
    private final ProfileStore batteryData;
    private final SessionRegistry connectionManager;
    private final ProfileBatteryStore repository;
    private final DeviceStore deviceEvents;
    private final AlarmCallback stateStore;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The last state for which a status was posted, keyed by logical id. Presence of an entry
     * means the item is tracked, which is why reconcile skips it.
     */
    private final Map<String, BatteryState> currentStates = MapFactory.create();
    /**
     * The last state seen for each battery, used by batteryListener to drop repeated data early.
     * It is also refreshed whenever a battery status is posted.
     */
    private final Map<String, BatteryState> lastStates = MapFactory.create();
    /**
     * Logical ids of battery-type hub devices reported as silenced. Checks on these ids clear
     * their state instead of posting.
     */
    private final Set<String> silencedBatteries = SetFactory.create();
    private final DeviceState scopeProvider;
    /**
     * Not final: updateScope replaces it on each scope change, and stop sets it to null.
     */
    private BatteryStore activeSource;
    private final ProfileStore.ProfileListener batteryListener = new ProfileStore.ProfileListener() {
        @Override
        public void onChanged(final String id) {
            Logger2.forTag("status").info("Battery data updated: %s", id);

            // The lookup goes through the active source, so data for batteries outside the current
            // scope is ignored.
            final Optional<BatteryDevice> batteryDevice = BatteryStatusService.this.activeSource.findDeviceInProfile(id);
            if (!batteryDevice.isPresent()) {
                Logger2.forTag("status").info("Battery is removed or out of scope: %s", id);
                return;
            }

            final BatteryState batteryState = BatteryStatusService.this.buildBatteryState(batteryDevice.get(), BatteryStatusService.this.batteryData.openStream(id));

            // The Lombok-generated equals compares all five fields. A null previous entry never
            // matches, so the first update always continues.
            if (batteryState.equals(BatteryStatusService.this.lastStates.get(id))) {
                return;
            }

            // A battery that belongs to a group is reported through its group; otherwise the
            // battery's own state is compared.
            final Optional<FenviVio> fenviVio = BatteryStatusService.this.activeSource.findDevice(id);
            if (fenviVio.isPresent()) {
                BatteryStatusService.this.checkGroup(fenviVio.get());
            } else {
                BatteryStatusService.this.notifyIfChanged(batteryDevice.get(), batteryState);
            }

            // Recorded even when nothing is posted, so the next identical update returns at the
            // equality check above.
            BatteryStatusService.this.lastStates.put(id, batteryState);
        }
    };
    private final BatteryStore.Observer groupListener = new BatteryStore.Observer() {
        @Override
        public void onBatteryRemoved(final String id) {
            final Optional<FenviVio> group = BatteryStatusService.this.activeSource.findGroupInProfile(id);
            if (group.isPresent()) {
                Logger2.forTag("status").info("Group updated: %s", id);
                BatteryStatusService.this.checkGroup(group.get());
            } else {
                Logger2.forTag("status").info("Group is removed or out of scope: %s", id);
                // removeState also clears the alarm for the id, not only the stored state.
                BatteryStatusService.this.removeState(id);
            }
        }

        @Override
        public void onBatteryAdded(final String id) {
            final Optional<BatteryDevice> device = BatteryStatusService.this.activeSource.findDeviceInProfile(id);
            if (!device.isPresent()) {
                Logger2.forTag("status").info("Battery is removed or out of scope: %s", id);
                BatteryStatusService.this.removeState(id);
                return;
            }

            Logger2.forTag("status").info("Battery updated: %s", id);
            // For a grouped battery the group is rechecked and the battery's own state is dropped,
            // so it is reported only through the group.
            final Optional<FenviVio> group = BatteryStatusService.this.activeSource.findDevice(id);
            if (group.isPresent()) {
                BatteryStatusService.this.checkGroup(group.get());
                BatteryStatusService.this.removeState(id);
                return;
            }

            final BatteryDevice battery = device.get();
            // Only batteries already recorded in lastStates are rechecked here; unseen ones wait
            // for a data update or a reconcile.
            if (!BatteryStatusService.this.lastStates.containsKey(battery.getLogicalId())) {
                Logger2.forTag("status").info("Battery update (%s) is ignored", battery.getLogicalId());
                return;
            }
            BatteryStatusService.this.checkBattery(battery);
        }
    };

    private final DeviceEventListener deviceEventListener = new DeviceEventListener();
    private final SessionRegistry.RegistryListener connectionListener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(final HostedDevice entry) {
            // Only Battery entries are handled. Clearing lastStates as well means the next data
            // update for this id is not filtered as a repeat.
            if (entry.getCategory() != DeviceCategory.Battery) {
                return;
            }

            Logger2.forTag("status").info("Battery removed: %s", entry.getLogicalId());
            lastStates.remove(entry.getLogicalId());
            removeState(entry.getLogicalId());
        }

        @Override
        public void onUpdated(final HostedDevice entry) {
        }

        public void onChanged(final HostedDevice entry) {
        }
    };

    public BatteryStatusService(
            final SessionRegistry connectionManager,
            final ProfileStore batteryData,
            final ProfileBatteryStore repository,
            final DeviceStore deviceEvents,
            final DeviceState profile,
            final AlarmCallback stateStore) {
        this.connectionManager = connectionManager;
        this.batteryData = batteryData;
        this.repository = repository;
        this.deviceEvents = deviceEvents;
        this.stateStore = stateStore;
        this.scopeProvider = profile;
    }

    private void initSilencedBatteries() {
        // Flattens every hub's devices, keeps the silenced battery-type ones and collects their
        // identifiers. The set is filled once from start; after that, only DeviceEventListener
        // changes it.
        final Set<String> result = ((List<HubDevice>) deviceEvents.listDevices()).stream()
                .flatMap(BatteryStatusService::streamItems)
                .filter(BatteryStatusService::isBattery)
                .filter(MultiplexedDevice::isSilenced)
                .map(MultiplexedDevice::getIdentifier)
                .collect(Collectors.toSet());
        silencedBatteries.addAll(result);
    }

    /**
     * The level is the optional code, or 0 when absent, and the charge state is derived from the
     * stats peak. Batteries carry an empty extras map.
     */
    private BatteryState buildBatteryState(final BatteryDevice battery, final StatsSource stats) {
        return BatteryState.create(battery.getDisplayName(),
                ChargeState.fromCurrent(stats.getPeak()),
                stats.getOptionalCode().orElse(0),
                stats.getPrimaryState(),
                Collections.emptyMap());
    }

    /**
     * Extras map each member battery's logical id to a value from BatteryProfile, so a membership
     * change alters the state. Collectors.toMap throws IllegalStateException if two members share
     * a logical id.
     */
    private BatteryState buildGroupState(final FenviVio group, final StatsSource stats) {
        return BatteryState.create(group.getName(),
                ChargeState.fromCurrent(stats.getPeak()),
                stats.getOptionalCode().orElse(0),
                stats.getPrimaryState(),
                (Map<String, String>) group.getBatteries().stream().collect(Collectors.toMap(BatteryDevice::getLogicalId, new BatteryProfile())));
    }

    private static Stream<MultiplexedDevice> streamItems(final HubDevice hubDevice) {
        return hubDevice.getDevices().stream();
    }

    private static boolean isBattery(final MultiplexedDevice device) {
        return device.getType() == DeviceCategory.Battery;
    }

    @Override
    public void start() {
        // All listeners are registered before the scope subscription below.
        batteryData.addListener(batteryListener);
        connectionManager.addListener(connectionListener);
        repository.addObserver(groupListener);
        deviceEvents.addObserver(deviceEventListener);

        initSilencedBatteries();

        // doOnSubscribe runs updateScope once at subscription, so activeSource is set before the
        // first emission. Each emission passed by distinctUntilChanged runs refreshAll, which
        // re-derives the scope and reconciles.
        disposables.add(
                scopeProvider.getSubject()
                        .distinctUntilChanged(Bindings.bind(scopeProvider, DeviceState::findPrimary))
                        .doOnSubscribe(this::onScopeChanged)
                        .subscribe(this::onScopeRefresh)
        );
    }

    /**
     * The emitted value is unused; the scope is always read from scopeProvider.
     */
    private void onScopeChanged(final Object value) {
        updateScope();
    }

    private void onScopeRefresh(final Object value) {
        refreshAll();
    }

    @Override
    public void stop() {
        repository.removeObserver(groupListener);
        connectionManager.removeListener(connectionListener);
        batteryData.removeListener(batteryListener);
        deviceEvents.removeObserver(deviceEventListener);
        // clear disposes the scope subscription but leaves the container usable, so a later start
        // can add a new one.
        disposables.clear();
        lastStates.clear();
        currentStates.clear();
        silencedBatteries.clear();
        activeSource = null;
    }

    private void refreshAll() {
        updateScope();
        reconcile();
    }

    /**
     * Leaving lastStates untouched keeps the repeat filter in batteryListener. Dropping the
     * currentStates entry makes reconcile check the item again.
     */
    private void removeState(final String id) {
        currentStates.remove(id);
        stateStore.clearAlarm(id);
    }

    private void updateScope() {
        final Optional<WorkspaceProfileId> profileId = scopeProvider.findPrimary();
        if (profileId.isPresent()) {
            Logger2.forTag("status").info("Changing to scope: %s", profileId.get());
            // A new scoped wrapper is built over the same repository on each change of the primary
            // profile.
            this.activeSource = new ProfileScopedBatteryStore(profileId.get(), repository);
        } else {
            Logger2.forTag("status").info("Changing to no scope");
            this.activeSource = this.repository;
        }
    }

    private void reconcile() {
        // As the element types show, listGroups yields batteries and listDeviceGroups yields
        // groups.
        final Collection<BatteryDevice> batteries = this.activeSource.listGroups();
        final Collection<FenviVio> groups = this.activeSource.listDeviceGroups();

        final Collection<BatteryDevice> outOfScopeBatteries;
        final Collection<FenviVio> outOfScopeGroups;

        // A reference comparison, true only when updateScope chose the unscoped repository; then
        // nothing counts as out of scope.
        if (this.activeSource == repository) {
            outOfScopeBatteries = Collections.emptyList();
            outOfScopeGroups = Collections.emptyList();
        } else {
            // Whatever the repository holds beyond the active scope is out of scope
            final Map<String, BatteryDevice> allBatteries = (Map<String, BatteryDevice>) repository.listGroups().stream().collect(Collectors.toMap(BatteryDevice::getLogicalId, Function.identity()));
            final Map<String, FenviVio> allGroups = (Map<String, FenviVio>) repository.listDeviceGroups().stream().collect(Collectors.toMap(FenviVio::getLogicalId, Function.identity()));
            // Example: the repository holds batteries A, B and C and the scope holds A. Removing A
            // leaves B and C, which lose their state and alarms below.
            batteries.stream().map(BatteryDevice::getLogicalId).forEach(allBatteries::remove);
            groups.stream().map(FenviVio::getLogicalId).forEach(allGroups::remove);
            outOfScopeBatteries = allBatteries.values();
            outOfScopeGroups = allGroups.values();
        }


        for (final BatteryDevice item : outOfScopeBatteries) {
            Logger2.forTag("status").info("Battery is out of scope: %s", item.getLogicalId());
            removeState(item.getLogicalId());
        }

        for (final FenviVio item : outOfScopeGroups) {
            Logger2.forTag("status").info("Group is out of scope: %s", item.getLogicalId());
            removeState(item.getLogicalId());
        }

        // Only items without a current state are checked. A scope switch therefore posts for newly
        // visible items without re-posting tracked ones.
        for (final BatteryDevice item : batteries) {
            if (currentStates.containsKey(item.getLogicalId())) {
                continue;
            }
            checkBattery(item);
        }
        for (final FenviVio item : groups) {
            if (currentStates.containsKey(item.getLogicalId())) {
                continue;
            }
            checkGroup(item);
        }
    }

    private void checkBattery(final BatteryDevice battery) {
        // These guards repeat those in notifyIfChanged so that disabled or silenced batteries
        // never open a stream.
        if (!battery.isStatusNotificationEnabled()) {
            Logger2.forTag("status").info("Status notification is disabled for battery: %s", battery.getLogicalId());
            removeState(battery.getLogicalId());
            return;
        }

        if (silencedBatteries.contains(battery.getLogicalId())) {
            Logger2.forTag("status").info("Battery is silenced: %s", battery.getLogicalId());
            removeState(battery.getLogicalId());
            return;
        }

        Logger2.forTag("status").info("Verifying(*) status of battery: %s", battery.getLogicalId());
        final BatteryState state = buildBatteryState(battery, batteryData.openStream(battery.getLogicalId()));
        notifyIfChanged(battery, state);
    }

    private void notifyIfChanged(final BatteryDevice battery, final BatteryState state) {
        if (!battery.isStatusNotificationEnabled()) {
            Logger2.forTag("status").info("Status notification is disabled for battery: %s", battery.getLogicalId());
            removeState(battery.getLogicalId());
            return;
        }

        if (silencedBatteries.contains(battery.getLogicalId())) {
            Logger2.forTag("status").info("Battery is silenced: %s", battery.getLogicalId());
            removeState(battery.getLogicalId());
            return;
        }

        Logger2.forTag("status").info("Verifying status of battery: %s", battery.getLogicalId());

        final BatteryState oldState = currentStates.get(battery.getLogicalId());
        // On first sight the state is stored in both maps and the status posted, then the check
        // below returns.
        if (oldState == null) {
            stateStore.postBatteryStatus(battery.getLogicalId());
            currentStates.put(battery.getLogicalId(), state);
            lastStates.put(battery.getLogicalId(), state);
        }
        // An identity check, not equals: a new but equal state goes on to the field comparisons
        // below.
        if (oldState == state) {
            return;
        }

        if (oldState == null) {
            return;
        }

        boolean needsUpdate = false;
        needsUpdate = needsUpdate || !oldState.getName().equals(state.getName());
        // A connectivity change counts only while scopeProvider is ready, and a charging-state
        // change only while it is empty.
        needsUpdate = needsUpdate || (oldState.getConnectivityState() != state.getConnectivityState() && scopeProvider.isReady());
        needsUpdate = needsUpdate || (oldState.getChargingState() != state.getChargingState() && scopeProvider.isEmpty());

        // Example: with priority 5, a drop from 80 to 76 (difference 4) does not post but 80 to 75
        // does. With priority 0 or below every call posts, since the difference is never negative.
        final int minLevels = scopeProvider.getPriority();
        final int levels = Math.abs(oldState.getLevel() - state.getLevel());
        needsUpdate = needsUpdate || levels >= minLevels;

        // When nothing qualifies, the older state stays stored, so small steps add up: 80, 77, 75
        // gives differences of 3 and then 5 against the stored 80.
        if (needsUpdate) {
            stateStore.postBatteryStatus(battery.getLogicalId());
            currentStates.put(battery.getLogicalId(), state);
            lastStates.put(battery.getLogicalId(), state);
        }
    }

    private void checkGroup(final FenviVio group) {
        if (!group.isStatusNotificationEnabled()) {
            Logger2.forTag("status").info("Status notification is disabled for group: %s", group.getLogicalId());
            removeState(group.getLogicalId());
            return;
        }

        Logger2.forTag("status").info("Verifying status of group: %s", group.getLogicalId());

        // Groups read their stats through openChannel, while batteries use openStream.
        final StatsSource statsSource = batteryData.openChannel(group.getLogicalId());
        final BatteryState state = buildGroupState(group, statsSource);

        final BatteryState oldState = currentStates.get(group.getLogicalId());
        // Any difference, including in the per-battery extras, posts the status. lastStates is not
        // updated for groups.
        if (!state.equals(oldState)) {
            stateStore.postGroupStatus(group.getLogicalId());
            currentStates.put(group.getLogicalId(), state);
        }
    }

    /**
     * Watches device store updates for multiplexer-backed batteries, keeps silencedBatteries in
     * step with the store and rechecks the affected battery.
     */
    private class DeviceEventListener implements DeviceStore.StoreListener {

        private void handleBattery(final BatteryDevice battery) {
            // Uses the same routing as batteryListener: a battery in a group is rechecked through
            // its group.
            final Optional<FenviVio> fenviVio = activeSource.findDevice(battery.getLogicalId());
            if (fenviVio.isPresent()) {
                checkGroup(fenviVio.get());
            } else {
                checkBattery(battery);
            }
        }

        @Override
        public void onEntryAdded(final HubDevice entry) {

        }

        @Override
        public void onDeviceUpdated(final String logicalId, final DeviceCategory category) {
            if (category != DeviceCategory.Battery) {
                return;
            }

            // The lookup uses the unscoped repository so the silenced set stays current even for
            // batteries outside the active scope.
            final Optional<BatteryDevice> battery = repository.findDeviceInProfile(logicalId);
            if (!battery.isPresent()) {
                return;
            }
            final BatteryDevice batteryDevice = battery.get();
            if (batteryDevice.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                return;
            }

            // A device with this id and category present in the device store is treated as
            // silenced.
            final boolean isConnected = deviceEvents.hasDeviceWithType(batteryDevice.getLogicalId(), batteryDevice.getCategory());
            // Re-check the battery only when its silenced state actually changes
            if ((isConnected && silencedBatteries.add(batteryDevice.getLogicalId()))
                    || (!isConnected && silencedBatteries.remove(batteryDevice.getLogicalId()))) {
                // The recheck goes through activeSource, so a battery outside the current scope
                // only has its silenced flag updated.
                activeSource.findDeviceInProfile(batteryDevice.getLogicalId())
                        .ifPresent(device -> handleBattery((BatteryDevice) device));
            }
        }
    }

    /**
     * Lombok generates getters, equals and hashCode over all fields, and a static create method.
     * create throws NullPointerException if the name, charge state, connectivity or extras is
     * null.
     */
    @Value(staticConstructor = "create")
    @NonFinal
    private static class BatteryState {
        @NonNull
        String name;
        @NonNull
        ChargeState chargingState;
        /**
         * The optional code from the stats, or 0 when absent. Battery changes compare it by
         * absolute difference against the priority threshold.
         */
        int level;
        @NonNull
        SignalAggregate connectivityState;
        @NonNull
        Map<String, ?> extras;
    }
}
