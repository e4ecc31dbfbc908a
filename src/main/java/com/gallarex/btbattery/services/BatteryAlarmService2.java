/*
 * Turns per-battery charge readings from a profile store into two-level low-battery alarms shown
 * through AlarmNotifier. Data changes, scope additions and silenced-status flips lead to
 * applyAlarmState for batteries in the current scope; it skips silenced batteries, compares the
 * new AlarmState with the active one, and then either raises the prioritized level or clears both.
 * Settings emissions rebuild the current scope and reconcile every battery, while toggling either
 * level only clears alarms that no longer hold. The listeners read currentScope, which start sets;
 * stop releases every listener and empties the shared maps and the silenced set.
 */
package com.gallarex.btbattery.services;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.battery2.ProfileBatteryStore;
import app.battery2.ProfileScopedBatteryStore;
import collections.MapFactory;
import collections.SetFactory;
import component.Component;
import app.connection.SessionRegistry;
import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;
import io.reactivex.disposables.CompositeDisposable;
import java.util.Optional;
import app.device.BatteryIdFunction;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;
import logging.Logger2;
import org.reactivestreams.Subscription;
import app.devices4.MultiplexedDeviceIdMapper;
import app.profile.WorkspaceProfileId;
import app.device4.ProfileStore;
import app.reflect.Bindings;
import app.reflect.DeviceState;
import app.battery4.StatsSource;
import device.store.DeviceStore;

import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Monitors battery levels and manages low battery alarm notifications.
 * Operates reactively by listening to battery updates and status changes.
 * Coordinates multiple alarm levels with priority handling.
 */
public final class BatteryAlarmService2
        implements Component {

    private final SessionRegistry eventBus;
    private final ProfileStore batteryDataSource;
    private final ProfileBatteryStore scopeSource;
    private final DeviceStore statusSource;
    private final AlarmNotifier notifier;
    private final DeviceState settings;

    private final CompositeDisposable disposables;
    /**
     * Holds the last AlarmState computed for each logical id, whether or not it raised an alarm;
     * the battery data listener compares against it to skip readings that change nothing.
     */
    private final Map<String, AlarmState> lastStates;
    /**
     * Holds the states that raised an alarm, keyed by logical id; each clear of a level removes
     * the whole entry, and reconcileBatteries skips ids still present here.
     */
    private final Map<String, AlarmState> activeAlarms;
    /**
     * Lists the logical ids whose alarms are suppressed; start seeds it from the status store and
     * BatteryStatusListener keeps it current.
     */
    private final Set<String> silencedBatteries;

    /**
     * Either scopeSource itself or a ProfileScopedBatteryStore over it for the primary profile;
     * reconcileBatteries tells the two apart by identity. It is null before start and after stop.
     */
    private BatteryStore currentScope;

    public BatteryAlarmService2(SessionRegistry eventBus,
                                ProfileStore batteryDataSource,
                                ProfileBatteryStore scopeSource,
                                DeviceStore statusSource,
                                AlarmNotifier notifier,
                                DeviceState settings) {
        this.eventBus = eventBus;
        this.batteryDataSource = batteryDataSource;
        this.scopeSource = scopeSource;
        this.statusSource = statusSource;
        this.notifier = notifier;
        this.settings = settings;
        this.disposables = new CompositeDisposable();
        this.lastStates = MapFactory.create();
        this.activeAlarms = MapFactory.create();
        this.silencedBatteries = SetFactory.create();
    }

    @Override
    public void start() {
        // The listeners are held in fields so that stop removes the same instances.
        batteryDataSource.addListener(batteryDataListener);
        eventBus.addListener(removalListener);
        scopeSource.addObserver(scopeListener);
        statusSource.addObserver(statusListener);

        // The set is filled before the settings subscriptions are made, so any evaluation they
        // trigger already sees the silenced set.
        loadSilencedBatteries();

        // doOnSubscribe sets the scope before the first reading, and refreshAll updates it
        // again before reconciling.
        disposables.add(settings.getSubject()
                .map(Bindings.bind(settings, DeviceState::findPrimary))
                .doOnSubscribe(subscription -> onScopeEvent((Subscription) subscription))
                .subscribe(this::onSettingsUpdate));
        // Emissions from the level one mapping only re-check existing alarms; the handler ignores
        // the mapped value.
        disposables.add(settings.getSubject()
                .map(Bindings.bind(settings, this::isLevelOneEnabled))
                .subscribe(this::onLevelOneSettingChanged));
        disposables.add(settings.getSubject()
                .map(Bindings.bind(settings, this::isLevelTwoEnabled))
                .subscribe(this::onLevelTwoSettingChanged));
    }

    /**
     * Walks every hub from the status store and adds the ids of battery-type multiplexed devices
     * flagged silenced; it only adds, so ids already in the set stay.
     */
    private void loadSilencedBatteries() {
        final Set<String> silenced = (Set<String>) ((List<HubDevice>) statusSource.listDevices()).stream()
                .flatMap(BatteryAlarmService2::streamBatteries)
                .filter(BatteryAlarmService2::isBatteryDevice)
                .filter(MultiplexedDevice::isSilenced)
                .map(new MultiplexedDeviceIdMapper())
                .collect(Collectors.toSet());
        silencedBatteries.addAll(silenced);
    }

    private static Stream<MultiplexedDevice> toBatteryStream(HubDevice hub) {
        return hub.getDevices().stream();
    }

    private static Stream<MultiplexedDevice> streamBatteries(HubDevice hub) {
        return toBatteryStream(hub);
    }

    /**
     * Unregisters everything and empties all per-battery state, so a later start rebuilds scope,
     * silenced set and alarms from scratch; notifications already shown are not touched here.
     */
    @Override
    public void stop() {
        eventBus.removeListener(removalListener);
        batteryDataSource.removeListener(batteryDataListener);
        scopeSource.removeObserver(scopeListener);
        statusSource.removeObserver(statusListener);
        disposables.clear();

        lastStates.clear();
        activeAlarms.clear();
        silencedBatteries.clear();
        currentScope = null;
    }

    /**
     * Refreshes the silenced state of multiplexer-backed batteries when the status store reports
     * an update.
     */
    private final DeviceStore.StoreListener statusListener = new BatteryStatusListener(this);

    private static boolean isBatteryDevice(MultiplexedDevice item) {
        return item.getType() == DeviceCategory.Battery;
    }

    /**
     * Ignores ids outside the current scope, builds an AlarmState from the battery's stream, and
     * applies it only if it differs from the last state seen for that id.
     */
    private final ProfileStore.ProfileListener batteryDataListener = new ProfileStore.ProfileListener() {
        @Override
        public void onChanged(String key) {
            Logger2.tag("alarms_level").info("Battery data updated: %s", key);
            final Optional<BatteryDevice> device = currentScope.findDeviceInProfile(key);
            if (device.isEmpty()) {
                Logger2.tag("alarms_level").info("Battery is removed or out of scope: %s", key);
                return;
            }
            final StatsSource stream = batteryDataSource.openStream(key);
            final AlarmState state = createAlarmState(stream);
            // equals compares all four fields, so a drop from 15 to 14 percent counts as new even
            // when the levels are unchanged; a missing previous state always differs.
            if (state.equals(lastStates.get(key))) {
                return;
            }
            applyAlarmState(device.get(), state);
            // This is recorded even when applyAlarmState returned early for a silenced battery, so
            // this listener will not re-apply the same reading.
            lastStates.put(key, state);
        }
    };

    /**
     * For onCreated events of battery-category devices, forgets the last state and clears both
     * alarm levels for that id; other categories are ignored.
     */
    private final SessionRegistry.RegistryListener removalListener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.Battery) {
                return;
            }
            Logger2.tag("alarms_level").info("Battery removed: %s", device.getLogicalId());
            lastStates.remove(device.getLogicalId());
            reallyClearAlarmLevel(device.getLogicalId(), 1);
            reallyClearAlarmLevel(device.getLogicalId(), 2);
        }
    };

    private void onScopeEvent(Subscription event) {
        updateCurrentScope();
    }

    private void onSettingsUpdate(Object it) {
        refreshAll();
    }

    /**
     * Reads level one's enabled flag from settings instead of from the passed state.
     */
    private Object isLevelOneEnabled(DeviceState state) {
        return settings.isSupported(1);
    }

    private void onLevelOneSettingChanged(Object it) {
        reevaluateAlarms();
    }

    private Object isLevelTwoEnabled(DeviceState state) {
        return settings.isSupported(2);
    }

    private void onLevelTwoSettingChanged(Object it) {
        reevaluateAlarms();
    }

    /**
     * When a battery is added to the store, clears both levels if it falls outside the current
     * scope; otherwise it evaluates the battery at once, without the lastStates check.
     */
    private final BatteryStore.Observer scopeListener = new BatteryStore.Observer() {
        @Override
        public void onBatteryAdded(String key) {
            final Optional<BatteryDevice> device = currentScope.findDeviceInProfile(key);
            if (device.isEmpty()) {
                Logger2.tag("alarms_level").info("Battery is removed or out of scope: %s", key);
                reallyClearAlarmLevel(key, 1);
                reallyClearAlarmLevel(key, 2);
            } else {
                Logger2.tag("alarms_level").info("Battery data updated: %s", key);
                evaluateBattery(device.get());
            }
        }

        @Override
        public void onBatteryRemoved(String key) {
        }
    };

    /**
     * Immutable snapshot of one reading: alarming is true whenever a percent was read, and each
     * level flag says whether that enabled level's threshold was undercut.
     */
    private static class AlarmState {
        private final boolean alarming;
        private final int percent;
        private final boolean levelOneActive;
        private final boolean levelTwoActive;

        public static AlarmState create(boolean alarming, int percent, boolean levelOneActive, boolean levelTwoActive) {
            return new AlarmState(alarming, percent, levelOneActive, levelTwoActive);
        }

        /**
         * equals consults this so that an instance only equals objects that accept it back, which
         * keeps equality symmetric.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof AlarmState;
        }

        public boolean isAlarming() {
            return this.alarming;
        }

        public int getPercent() {
            return this.percent;
        }

        /**
         * Only levels 1 and 2 exist; any other number throws IllegalStateException.
         */
        public boolean isLevelActive(final int level) {
            switch (level) {
                case 1:
                    return this.levelOneActive;
                case 2:
                    return this.levelTwoActive;
                default:
                    throw new IllegalStateException("Unexpected value: " + level);
            }
        }

        private AlarmState(final boolean alarming, final int percent, final boolean levelOneActive, final boolean levelTwoActive) {
            this.alarming = alarming;
            this.percent = percent;
            this.levelOneActive = levelOneActive;
            this.levelTwoActive = levelTwoActive;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof AlarmState)) return false;
            final AlarmState other = (AlarmState) o;
            if (!other.canEqual(this)) return false;
            if (this.isAlarming() != other.isAlarming()) return false;
            if (this.getPercent() != other.getPercent()) return false;
            if (this.levelOneActive != other.levelOneActive) return false;
            return this.levelTwoActive == other.levelTwoActive;
        }

        /**
         * Combines the same four fields as equals, so equal states hash alike.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = result * 59 + (this.isAlarming() ? 79 : 97);
            result = result * 59 + this.getPercent();
            result = result * 59 + (this.levelOneActive ? 79 : 97);
            result = result * 59 + (this.levelTwoActive ? 79 : 97);
            return result;
        }
    }

    /**
     * With no reading, the state is all false with percent 0, which neither triggers nor dismisses
     * in applyAlarmState. With a reading of 15 and thresholds of 20 and 10, both enabled, the
     * result is alarming at 15 with level one active and level two inactive.
     */
    private AlarmState createAlarmState(StatsSource stream) {
        final OptionalInt optPercent = stream.getOptionalCode();
        if (optPercent.isEmpty()) {
            return AlarmState.create(
                    false,
                    0,
                    false,
                    false
            );
        } else {
            final int percent = optPercent.getAsInt();
            return AlarmState.create(
                    true,
                    percent,
                    isThresholdReached(1, percent),
                    isThresholdReached(2, percent)
            );
        }
    }

    /**
     * The comparison is strict: with a threshold of 20, a percent of 20 does not reach it but 19
     * does. A disabled level never reaches it.
     */
    private boolean isThresholdReached(final int level, final int percent) {
        return settings.isSupported(level)
                && percent < settings.getLevel(level);
    }

    /**
     * True only for a real reading that activates at least one level.
     */
    private boolean isAlarming(final AlarmState alarm) {
        if(!alarm.isAlarming()) {
            return false;
        }
        return alarm.isLevelActive(1) || alarm.isLevelActive(2);
    }

    /**
     * True for a real reading that activates no level; a missing reading returns false, so absent
     * data leaves shown alarms in place.
     */
    private boolean shouldDismiss(final AlarmState alarm) {
        if(!alarm.isAlarming()) {
            return false;
        }
        return !alarm.isLevelActive(1) && !alarm.isLevelActive(2);
    }

    // The level with the lower threshold is checked first; the other enabled level is the fallback.
    private Optional<Integer> findPrioritizedAlarm(final int percent) {
        // Example with level one at 20 and level two at 10, both enabled: 8 percent is below 10,
        // so level 2 wins, while 15 percent falls back to level 1. Equal thresholds take the first
        // branch, so level 1 is checked first.
        final int levelOne = settings.getLevel(1);
        final int levelTwo = settings.getLevel(2);
        final boolean firstOn = settings.isSupported(1);
        final boolean secondOn = settings.isSupported(2);
        if (levelOne <= levelTwo) {
            if (percent < levelOne && firstOn) {
                return Optional.of(1);
            }
            // The fallback level is returned without checking its own threshold, so the result
            // relies on callers invoking this only when some level is active.
            if (secondOn) {
                return Optional.of(2);
            }
        } else {
            if (percent < levelTwo && secondOn) {
                return Optional.of(2);
            }
            if (firstOn) {
                return Optional.of(1);
            }
        }
        // Empty only when the enabled flags rule out both branches, for example when both levels
        // are disabled.
        return Optional.empty();
    }

    /**
     * A new ProfileScopedBatteryStore is built on each call, so currentScope is identical to
     * scopeSource only when there is no primary profile.
     */
    private void updateCurrentScope() {
        final Optional<WorkspaceProfileId> primary = settings.findPrimary();
        if (primary.isPresent()) {
            Logger2.tag("alarms_level").info("Changing to scope: %s", primary.get());
            this.currentScope = new ProfileScopedBatteryStore(
                    primary.get(),
                    scopeSource);
        } else {
            Logger2.tag("alarms_level").info("Changing to no scope");
            this.currentScope = scopeSource;
        }
    }

    /**
     * The scope must be updated first, because reconcileBatteries reads currentScope to split
     * in-scope from out-of-scope batteries.
     */
    private void refreshAll() {
        updateCurrentScope();
        reconcileBatteries();
    }

    /**
     * Drops the whole activeAlarms entry, not just one level, then asks the notifier to clear that
     * level; callers clear both levels by calling this for 1 and 2. Repeating it for an id with no
     * entry still calls the notifier.
     */
    private void reallyClearAlarmLevel(String key, final int level) {
        this.activeAlarms.remove(key);
        notifier.setAlarmLevel(key, level);
    }

    private void reconcileBatteries() {
        final Collection<BatteryDevice> listDevices = currentScope.listDevices();
        final Collection<BatteryDevice> devicesOutOfScope;
        // With no primary profile, every battery is in scope.
        if (currentScope == scopeSource) {
            devicesOutOfScope = Collections.emptyList();
        } else {
            // Starts from all known batteries by id and strikes out the in-scope ones; for
            // example, all of A, B and C with only A in scope leaves B and C to clear.
            // Collectors.toMap throws IllegalStateException if two batteries share an id.
            final Map<String, BatteryDevice> batteriesOutOfScope = (Map<String, BatteryDevice>) scopeSource.listDevices().stream()
                    .collect(Collectors.toMap(new BatteryIdFunction(), Function.identity()));
            listDevices.stream()
                    .map(new BatteryIdFunction())
                    .forEach(batteriesOutOfScope::remove);
            devicesOutOfScope = batteriesOutOfScope.values();
        }
        for (final BatteryDevice deviceOutOfScope : devicesOutOfScope) {
            Logger2.tag("alarms_level").info("Battery is out of scope: %s", deviceOutOfScope.getLogicalId());
            reallyClearAlarmLevel(deviceOutOfScope.getLogicalId(), 1);
            reallyClearAlarmLevel(deviceOutOfScope.getLogicalId(), 2);
        }
        // Batteries with an active alarm are skipped, so their alarm stays as it is until new data
        // or a level toggle changes it.
        for (final BatteryDevice device : listDevices) {
            if (this.activeAlarms.containsKey(device.getLogicalId())) {
                continue;
            }
            evaluateBattery(device);
        }
    }

    /**
     * Reads fresh data and applies it unconditionally, bypassing the lastStates comparison that
     * the data listener uses.
     */
    private void evaluateBattery(final BatteryDevice device) {
        final String key = device.getLogicalId();
        final StatsSource stream = batteryDataSource.openStream(key);
        applyAlarmState(device, createAlarmState(stream));
    }

    private void applyAlarmState(final BatteryDevice device, final AlarmState newState) {
        // Silenced batteries lose any alarm and record nothing in either map here, so a later
        // evaluation after unsilencing starts from scratch.
        if (silencedBatteries.contains(device.getLogicalId())) {
            Logger2.tag("alarms_level").info("Battery is silenced: %s", device.getLogicalId());
            reallyClearAlarmLevel(device.getLogicalId(), 1);
            reallyClearAlarmLevel(device.getLogicalId(), 2);
            return;
        }
        final String key = device.getLogicalId();
        Logger2.tag("alarms_level").info("Verifying status of battery: %s", key);
        final AlarmState oldState = activeAlarms.get(key);
        // The comparison is with the active alarm, not with lastStates, so a battery without an
        // active entry is re-examined on every call; an equal state means the shown alarm is
        // already current.
        if (!Objects.equals(newState, oldState)) {
            // A state with no reading neither triggers nor dismisses, so only lastStates is
            // updated for it.
            if (triggerAlarm(key, newState)) {
                activeAlarms.put(key, newState);
            } else if (shouldDismiss(newState)) {
                Logger2.tag("alarms_level").debug("Dismissing alarms: %d%%", newState.getPercent());
                reallyClearAlarmLevel(key, 1);
                reallyClearAlarmLevel(key, 2);
            }
            lastStates.put(key, newState);
        }
    }

    /**
     * Returns true for every alarming state, even when no prioritized level is found, so the
     * caller stores that state as active.
     */
    private boolean triggerAlarm(String logicalId, AlarmState newAlarm) {
        if (!isAlarming(newAlarm)) {
            return false;
        }

        final Optional<Integer> alarmLevel = findPrioritizedAlarm(newAlarm.getPercent());
        if (alarmLevel.isEmpty()) {
            Logger2.tag("alarms_level").debug("Prioritized alarm is not found, notification should not be shown");
        } else {
            Logger2.tag("alarms_level").debug("Trigger alarm %d: %d%%", alarmLevel.get(), newAlarm.getPercent());
            // Clear the other level before showing this one.
            switch (alarmLevel.get()) {
                case 2:
                    notifier.setAlarmLevel(logicalId, 1);
                    break;
                default:
                    notifier.setAlarmLevel(logicalId, 2);
            }
            // Example: 8 percent with levels at 20 and 10 picks level 2, clears level 1, then
            // shows level 2 at 8 percent.
            notifier.showAlarm(logicalId, alarmLevel.get(), newAlarm.getPercent());
        }
        return true;
    }

    /**
     * Only clears alarms and never raises one, so an alarm under a newly enabled level waits for
     * the next reading or reconcile. Thresholds and flags are read once, before the loop.
     */
    private void reevaluateAlarms() {
        final boolean firstOn = settings.isSupported(1);
        final boolean secondOn = settings.isSupported(2);
        final int levelOne = settings.getLevel(1);
        final int levelTwo = settings.getLevel(2);
        // Iterates a copy because reallyClearAlarmLevel removes entries from activeAlarms, which
        // would otherwise break the iteration.
        final Map<String, AlarmState> activeAlarmsCopy = new HashMap<>(activeAlarms);
        for (Map.Entry<String, AlarmState> entry : activeAlarmsCopy.entrySet()) {
            final String logicalId = entry.getKey();
            // With only level one enabled at 20, a stored 25 percent clears both levels, while 15
            // percent keeps its alarm.
            if (firstOn || secondOn) {
                final AlarmState alarm = entry.getValue();
                // A stored percent at or above the threshold of every enabled level clears both
                // levels.
                if ((!firstOn || alarm.getPercent() >= levelOne) && (!secondOn || alarm.getPercent() >= levelTwo)) {
                    reallyClearAlarmLevel(logicalId, 1);
                    reallyClearAlarmLevel(logicalId, 2);
                }
            } else {
                reallyClearAlarmLevel(logicalId, 1);
                reallyClearAlarmLevel(logicalId, 2);
            }
        }
    }

    /**
     * Keeps silencedBatteries in step with the status store for multiplexer-backed batteries, and
     * re-evaluates a battery only when its silenced flag actually flips.
     */
    static class BatteryStatusListener implements DeviceStore.StoreListener {

        private final BatteryAlarmService2 outer;

        BatteryStatusListener(BatteryAlarmService2 outer) {
            this.outer = outer;
        }

        @Override
        public void onDeviceUpdated(String logicalId, DeviceCategory type) {
            if (type != DeviceCategory.Battery) {
                return;
            }
            // The lookup uses the unscoped store, so silenced state is tracked for batteries
            // outside the current profile too.
            final Optional<BatteryDevice> batteryDevice = outer.scopeSource.findDeviceInProfile(logicalId);
            if (batteryDevice.isEmpty()) {
                return;
            }
            final BatteryDevice device = batteryDevice.get();
            if (device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                return;
            }
            // Silenced here means the status store currently holds a device with this id and
            // category.
            final boolean silenced = outer.statusSource.hasDeviceWithType(device.getLogicalId(), device.getCategory());
            final boolean changed;
            if (silenced) {
                // Set add and remove report whether membership changed, so repeated updates with
                // the same status do nothing further.
                changed = outer.silencedBatteries.add(device.getLogicalId());
            } else {
                changed = outer.silencedBatteries.remove(device.getLogicalId());
            }
            if (changed) {
                // Re-evaluates only batteries in the current scope; through
                // BatteryDispatchConsumer this reaches the outer evaluateBattery, which clears
                // alarms when the battery is silenced and recomputes them otherwise.
                outer.currentScope.findDeviceInProfile(device.getLogicalId())
                        .ifPresent(new BatteryDispatchConsumer(this));
            }
        }

        @Override
        public void onEntryAdded(HubDevice device) {
        }

        public static void dispatchBattery(BatteryStatusListener listener, BatteryDevice device) {
            listener.evaluateBattery(device);
        }

        private void evaluateBattery(final BatteryDevice device) {
            outer.evaluateBattery(device);
        }
    }
}
