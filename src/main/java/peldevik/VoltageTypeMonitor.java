package peldevik;

import app.ble.event.BleEventAdapter;
import app.ble.event.SignalEvent;
import app.codec.DeviceLink;
import app.connection.SessionRegistry;
import app.device.ControllerStatusMapper;
import app.device.sync.ControllerInfo;
import app.device.sync.ControllerInfoError;
import app.device.sync.SnapshotVisitor;
import app.events2.EventVisitor;
import app.events2.IntEvent;
import app.events2.IntValueEvent;
import app.events2.ListEvent;
import app.events2.MultiEvent;
import app.events2.ObjectEvent;
import app.events2.StringEvent;
import app.braromex.PeldevikBoostSettings;
import app.braromex.ControllerService;
import app.braromex.ControllerStore;
import app.braromex.FaultCode;
import app.braromex.IntPair;
import app.protocol2.ComponentLookup;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import app.reflect.SignalStrength;
import checks.Conditions;
import collections.CollectionUtils;
import collections.MapFactory;
import device.DeviceCategory;
import device.DeviceRepository;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import io.reactivex.disposables.Disposable;
import logging.Logger2;
import io.reactivex.Observable;

import java.util.Optional;
import java.util.stream.Collectors;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Detects voltage type suggestions for Moonrays. Compares the minimum level reported by the controller with the
 * system voltage type from the boost settings and reports the battery alert to the {@link PeldevikListener}.
 */
public class VoltageTypeMonitor implements SuggestionSource {

    private final SessionRegistry controllerManager;
    private final ControllerStore deviceRepository;
    private final DeviceRepository boostRepository;
    private final DeviceLink controllerInfoClient;
    final PeldevikListener listener;

    private final DeviceEventListener deviceEventListener;
    /**
     * Copy-on-write, so observers may add or remove themselves during notification. Each
     * notification iterates a snapshot.
     */
    private final Collection listeners;

    /**
     * Maps a Peldevik ID to an IntPair (system voltage type, suggested voltage type). An entry
     * exists only while a suggestion is active, and its presence decides whether removal notifies.
     */
    private final Map suggestions;
    /**
     * Maps a Peldevik ID to the last system voltage type seen in its boost settings.
     * onSettingsUpdated compares against it to detect a change.
     */
    private final Map voltageTypes;
    /**
     * Maps a Peldevik ID to the CancelHandle of its pending check. A present key means a check is
     * scheduled, and that suppresses immediate checks.
     */
    private final Map timers;

    public VoltageTypeMonitor(
            final SessionRegistry controllerManager,
            final ControllerStore deviceRepository,
            final DeviceRepository boostRepository,
            final DeviceLink controllerInfoClient,
            final PeldevikListener listener) {
        this.controllerManager = controllerManager;
        this.deviceRepository = deviceRepository;
        this.boostRepository = boostRepository;
        this.controllerInfoClient = controllerInfoClient;
        this.listener = listener;

        this.deviceEventListener = new DeviceEventListener();
        this.listeners = new CopyOnWriteArrayList<>();

        this.suggestions = MapFactory.newMap();
        this.voltageTypes = MapFactory.newMap();
        this.timers = MapFactory.newMap();
    }

    /**
     * Reads the controller info of the Peldevik and updates its suggestion.
     *
     * @param id the Peldevik ID
     */
    private void checkSuggestion(String id) {
        Logger2.tag("voltage_type_monitor").debug("Checking suggestion for: %s", id);
        // Settings are required here. A missing entry throws IllegalStateException before any
        // session is opened.
        final PeldevikBoostSettings settings = (PeldevikBoostSettings) deviceRepository.findFirstMatch(id)
                .orElseThrow(() -> missingBoostError(id));

        controllerInfoClient.openSession(id).accept(new SnapshotVisitor() {
            @Override
            public void visitController(ControllerInfo info) {
                final var minVoltage = info.getMinLevel();
                final var batteryAlert = findBatteryAlert(info.getFailures());
                final var systemVoltageType = settings.getSystemVoltageType();

                // A missing battery alert is passed as null, which updateSuggestion reads as no
                // fault.
                updateSuggestion(id, minVoltage, (FaultCode) batteryAlert.orElse(null), systemVoltageType);
            }

            @Override
            public void visitBattery(ControllerInfoError error) {
                // On this path an error snapshot surfaces as an exception.
                throw new RuntimeException("Unsupported Peldevik Controller info");
            }
        });
    }

    /**
     * Removes the suggestion and notifies the listeners.
     *
     * @param id the Peldevik ID
     */
    private void removeSuggestion(String id) {
        // Only an existing entry triggers notifications, so calling this for an ID without a
        // suggestion does nothing.
        if (suggestions.containsKey(id)) {
            suggestions.remove(id);
            listener.onSuggestionRemoved(id);
            notifySuggestionListeners(id, null);
        }
    }

    /**
     * Maps a level to a voltage type using inclusive bands: 10500–14400 gives 1, 21000–28800 gives
     * 2, 31500–43200 gives 3, and 43500–58000 gives 4. Values in the gaps, such as 15000 or 43300,
     * and values outside all bands give empty, which means no suggestion.
     */
    private Optional toVoltageType(int voltage) {
        if (voltage >= 10500 && voltage <= 14400) {
            return Optional.of(1);
        }

        if (voltage >= 21000 && voltage <= 28800) {
            return Optional.of(2);
        }

        if (voltage >= 31500 && voltage <= 43200) {
            return Optional.of(3);
        }

        if (voltage >= 43500 && voltage <= 58000) {
            return Optional.of(4);
        }

        return Optional.empty();
    }

    /**
     * BatteryLow is checked first, so it wins when the list holds both alerts. The result is empty
     * when neither alert is present.
     */
    Optional findBatteryAlert(List list) {
        if (list.contains(FaultCode.BatteryLow)) {
            return Optional.of(FaultCode.BatteryLow);
        }

        if (list.contains(FaultCode.BatteryOver)) {
            return Optional.of(FaultCode.BatteryOver);
        }

        return Optional.empty();
    }

    /**
     * Returns the pair (system type, device type) only when the level falls in a band whose type
     * differs from the system type. For example, system type 1 with a minimum level of 24000 gives
     * (1, 2); a level of 12000 gives empty.
     */
    private Optional buildSuggestion(int systemVoltageType, int minLevel) {
        var deviceVoltageType = toVoltageType(minLevel);

        if (deviceVoltageType.isEmpty()) {
            return Optional.empty();
        }

        final int voltageType = (Integer) deviceVoltageType.get();

        if (voltageType == systemVoltageType) {
            return Optional.empty();
        }

        return Optional.of(IntPair.of(systemVoltageType, voltageType));
    }

    /**
     * Returns an IllegalStateException for paired controllers that do not have the BoostSettings.
     *
     * @param id the Peldevik ID
     * @return an IllegalStateException
     */
    private static IllegalStateException missingBoostError(String id) {
        String message = "Boost settings are not found for: " + id;
        return new IllegalStateException(message);
    }

    /**
     * Checks if the detected Peldevik's device type is different than the physical device type.
     *
     * @param device         the device's model
     * @param physicalDevice the physical device
     * @return true if the device types are different
     */
    private static boolean isDifferentType(HostedDevice device, PhysicalDevice physicalDevice) {
        return physicalDevice.type() != device.getPhysicalDevice().type();
    }

    /**
     * The timer entry is removed before the check, so later data or settings events can trigger
     * immediate checks again. The tick value is unused.
     */
    private void onCheckTimeout(String id, Long tick) {
        stopSuggestionTimer(id);
        checkSuggestion(id);
    }

    /**
     * Notifies listeners that the suggestion of the Peldevik has changed.
     *
     * @param id         the Peldevik ID
     * @param suggestion the pair of the system voltage type and the suggested voltage type, or null if removed.
     */
    private void notifySuggestionListeners(String id, IntPair suggestion) {
        // Observers are called in registration order on the calling thread.
        for (SuggestionObserver suggestionObserver : (Collection<SuggestionSource.SuggestionObserver>) this.listeners) {
            suggestionObserver.onSuggestionChanged(id, suggestion);
        }
    }

    /**
     * Handles updated {@code BoostSettings} of a supported Peldevik. Removes the suggestion when there is no signal or
     * the system voltage type changed, and schedules a new suggestion check.
     *
     * @param id the Peldevik ID
     */
    private void onSettingsUpdated(String id) {
        Logger2.tag("voltage_type_monitor").info("Peldevik settings are updated: %s", id);
        var component = deviceRepository.findNamedKey(id);

        if (component.isEmpty()) {
            return;
        }

        if (!isSupportedBoost((HostedDevice) component.get())) {
            return;
        }

        // Missing settings are logged and ignored here, while checkSuggestion throws instead.
        final var settingsOptional = deviceRepository.findFirstMatch(id);

        if (settingsOptional.isEmpty()) {
            Logger2.tag("voltage_type_monitor").error("Settings are not found for: %s", id);
            return;
        }

        controllerInfoClient.openSession(id).accept(new SnapshotVisitor() {
            @Override
            public void visitController(ControllerInfo info) {
                var signalStrength = info.getSignalStrength();
                // With no signal, the pending check is cancelled and any suggestion is dropped. No
                // new check is scheduled.
                if (signalStrength == SignalStrength.NoSignal) {
                    stopSuggestionTimer(id);
                    removeSuggestion(id);
                    return;
                }

                final var settings = (PeldevikBoostSettings) settingsOptional.get();

                // The stored type is replaced before the comparison, so the next update compares
                // against these settings. An unchanged type checks now unless a check is pending.
                // A changed type drops the old suggestion and falls through to a fresh delayed
                // check.
                final var currentVoltageType = (Integer) voltageTypes.get(id);
                if (currentVoltageType != null) {
                    voltageTypes.put(id, settings.getSystemVoltageType());
                    if (currentVoltageType == settings.getSystemVoltageType()) {
                        if (!timers.containsKey(id)) {
                            checkSuggestion(id);
                        }
                        return;
                    }

                    Logger2.tag("voltage_type_monitor").debug("Voltage type is changed for: %s", id);
                    removeSuggestion(id);
                } else {
                    // These are the first settings seen for this ID: record the type and schedule
                    // a delayed check.
                    voltageTypes.put(id, settings.getSystemVoltageType());
                }

                scheduleSuggestionCheck(id);
            }

            // Error snapshots are ignored for settings updates.
            @Override
            public void visitBattery(ControllerInfoError error) {
            }
        });
    }

    /**
     * Checks the available suggestion if the device is a supported Peldevik, unless a check is already scheduled.
     *
     * @param id the Peldevik ID
     */
    private void onDataUpdated(String id) {
        // The support check runs only after a controller snapshot arrives. Error snapshots are
        // ignored.
        controllerInfoClient.openSession(id).accept(new SnapshotVisitor() {
            @Override
            public void visitController(ControllerInfo info) {
                Logger2.tag("voltage_type_monitor").info("Peldevik data updated: %s", id);
                var component = deviceRepository.findNamedKey(id);
                if (component.isEmpty()) {
                    return;
                }

                if (!isSupportedBoost((HostedDevice) component.get())) {
                    return;
                }

                var signalStrength = info.getSignalStrength();
                if (signalStrength == SignalStrength.NoSignal) {
                    stopSuggestionTimer(id);
                    removeSuggestion(id);
                    return;
                }

                // A pending timer already guarantees a check, so no immediate one is made.
                if (!timers.containsKey(id)) {
                    checkSuggestion(id);
                }
            }

            @Override
            public void visitBattery(ControllerInfoError error) {
            }
        });
    }

    /**
     * Sets up {@code voltageType} map based on the connected Peldevik's currently loaded
     * {@code BoostSettings}.
     *
     * @param ids the connected Peldevik IDs
     */
    private void cacheVoltageTypes(Set ids) {
        // IDs without boost settings get no entry, so their first settings update schedules a
        // check instead of comparing.
        for (String id : (Set<String>) ids) {
            final var component = deviceRepository.findFirstMatch(id);

            if (component.isEmpty()) {
                continue;
            }

            final var settings = (PeldevikBoostSettings) component.get();
            voltageTypes.put(id, settings.getSystemVoltageType());
        }
    }

    /**
     * Checks if the given Peldevik is supported.
     *
     * @param device the Peldevik model
     * @return true if the device is supported
     */
    private boolean isSupportedBoost(HostedDevice device) {
        final var category = device.getCategory();

        // Only PeldevikController devices qualify. A PeldevikBoost physical device is supported
        // directly.
        if (category != DeviceCategory.PeldevikController) {
            return false;
        }

        if (device.getPhysicalDevice().type() == PhysicalDeviceType.PeldevikBoost) {
            return true;
        }

        // A Multiplexer qualifies only if the first device under the same logical ID and category
        // with a different physical type is a PeldevikBoost. With no such device the result is
        // false.
        if (device.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer) {
            var logicalId = device.getLogicalId();
            var boostOptional = boostRepository.listByNameAndType(logicalId, category).stream()
                    .filter(physicalDevice -> isDifferentType(device, (PhysicalDevice) physicalDevice))
                    .findFirst();

            if (boostOptional.isPresent()) {
                var physicalDevice = (PhysicalDevice) boostOptional.get();

                return physicalDevice.type() == PhysicalDeviceType.PeldevikBoost;
            }
        }

        return false;
    }

    /**
     * Schedules a suggestion check of the Peldevik, replacing any pending check.
     *
     * @param id the Peldevik's ID
     */
    private void scheduleSuggestionCheck(String id) {
        // Cancelling first keeps at most one timer per ID.
        stopSuggestionTimer(id);
        Logger2.tag("voltage_type_monitor").debug("Starting new timer for suggestion check of: %s", id);
        // The delay is 30 + 15 = 45 seconds from scheduling.
        var timer = Observable.timer(30L + 15L, TimeUnit.SECONDS)
                .subscribe(tick -> onCheckTimeout(id, (Long) tick),
                        error -> Logger2.tag("voltage_type_monitor").error("Suggestion check failed for: %s", id));

        timers.put(id, timer);
    }

    /**
     * Stops the suggestion timer for the given device.
     *
     * @param id the Peldevik ID
     */
    private void stopSuggestionTimer(String id) {
        // Does nothing when no timer is pending for the ID.
        if (timers.containsKey(id)) {
            Logger2.tag("voltage_type_monitor").debug("Stopping timer for suggestion check of: %s", id);
            Disposable disposable = (Disposable) timers.get(id);

            if (disposable != null) {
                disposable.dispose();
            }

            timers.remove(id);
        }
    }

    /**
     * Only Moonrays with an active suggestion are refreshed. The callback re-reports the current
     * battery alert to the listener, does not recompute the stored pair and does not notify
     * observers.
     */
    private void refreshSuggestion(String id) {
        var suggestion = suggestions.get(id);

        if (suggestion == null) {
            return;
        }

        controllerInfoClient.openSession(id).accept(new SuggestionCheckCallback(this, id));
    }

    /**
     * Updates the Peldevik suggestion if the current status is changed.
     *
     * @param id the Peldevik ID
     * @param minVoltage the minimum level reported by the controller
     * @param faultStatus the current battery alert, or null if there is none
     * @param systemVoltageType the system voltage type from the boost settings
     */
    private void updateSuggestion(String id, int minVoltage, FaultCode faultStatus, int systemVoltageType) {
        // The cases are: no suggestion and no fault does nothing. A suggestion whose fault is
        // gone, or whose level no longer suggests, is removed. A suggestion with a different pair
        // is replaced. No suggestion, but a fault and a suggesting level, adds one.
        var check = suggestions.containsKey(id);
        final var hasFault = faultStatus != null;

        // Check for exit condition
        if (!check && !hasFault) {
            return;
        }

        // A suggestion exists, so update it
        if (check) {

            // The battery alert is gone
            if (!hasFault) {
                Logger2.tag("voltage_type_monitor").debug("Suggestion is removed for: %s", id);
                removeSuggestion(id);
                return;
            }

            final var suggestionOptional = buildSuggestion(systemVoltageType, minVoltage);

            // No suggestion for the current level
            if (suggestionOptional.isEmpty()) {
                Logger2.tag("voltage_type_monitor").debug("Suggestion is removed for: %s", id);
                removeSuggestion(id);
                return;
            }

            IntPair suggestion = (IntPair) suggestionOptional.get();
            final var previous = (IntPair) suggestions.get(id);

            // Suggestion changed
            if (previous.getSecond() != suggestion.getSecond() || previous.getFirst() != suggestion.getFirst()) {
                Logger2.tag("voltage_type_monitor").debug("Suggestion is updated for: %s", id);
                suggestions.put(id, suggestion);
                // The listener receives the battery alert, while observers receive the pair.
                listener.onSuggestionUpdated(id, faultStatus);
                notifySuggestionListeners(id, suggestion);
            }
            return;
        }

        // No previous suggestion; check for a new one
        var suggestionOptional = (Optional) buildSuggestion(systemVoltageType, minVoltage);

        // No suggestion for the current level
        if (suggestionOptional.isEmpty()) {
            return;
        }

        Logger2.tag("voltage_type_monitor").debug("Suggestion is detected for: %s", id);
        IntPair suggestion = (IntPair) suggestionOptional.get();
        suggestions.put(id, suggestion);
        listener.onSuggestionUpdated(id, faultStatus);
        notifySuggestionListeners(id, suggestion);
    }

    // SuggestionSource implementation

    @Override
    public IntPair getSuggestion(String id) {
        // Null when the Peldevik has no active suggestion.
        return (IntPair) suggestions.get(id);
    }

    @Override
    public void addListener(SuggestionObserver listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(SuggestionObserver listener) {
        listeners.remove(listener);
    }

    // Component implementation

    @Override
    public void start() {
        // Registers the connection, device-event and settings listeners, then scans the known
        // devices.
        controllerManager.addListener(connectionListener);
        controllerManager.notifyUpdated(DeviceCategory.PeldevikController, deviceEventListener);
        deviceRepository.addSettingListener(dataListener);

        // Supported devices are mapped by ControllerStatusMapper. cacheVoltageTypes iterates the
        // resulting set as String Peldevik IDs.
        Set set = (Set) deviceRepository.listAllKeys().stream()
                .filter(device -> isSupportedBoost((HostedDevice) device))
                .map(new ControllerStatusMapper())
                .collect(Collectors.toSet());

        set.forEach(new ProblemClearConsumer(listener));
        cacheVoltageTypes(set);
    }

    @Override
    public void stop() {
        controllerManager.removeListener(connectionListener);
        controllerManager.notifyCreated(DeviceCategory.PeldevikController, deviceEventListener);
        deviceRepository.removeSettingListener(dataListener);

        // All cached state is cleared, so the next start2 begins with no suggestions, voltage
        // types or timers.
        suggestions.clear();
        voltageTypes.clear();
        for (Object timer : timers.values()) {
            ((Disposable) timer).dispose();
        }
        timers.clear();
    }

    // Connection listener

    private final SessionRegistry.RegistryListener connectionListener = new SessionRegistry.NoOpRegistryListener() {
        // Added sessions are not acted on. Updated sessions start tracking.
        @Override
        public void onAdded(final HostedDevice component) {
        }

        @Override
        public void onUpdated(final HostedDevice component) {
            if (!isSupportedBoost(component)) {
                return;
            }

            Logger2.tag("voltage_type_monitor").info("Peldevik connected: %s", component.getLogicalId());
            // Without boost settings, the Peldevik is not tracked and no check is scheduled.
            var component2 = deviceRepository.findFirstMatch(component.getLogicalId());
            if (component2.isEmpty()) return;

            PeldevikBoostSettings settings = (PeldevikBoostSettings) component2.get();
            voltageTypes.put(component.getLogicalId(), settings.getSystemVoltageType());
            // Each update restarts the 45-second delay.
            scheduleSuggestionCheck(component.getLogicalId());
        }

        @Override
        public void onCreated(final HostedDevice component) {
            if (!isSupportedBoost(component)) {
                return;
            }

            Logger2.tag("voltage_type_monitor").info("Peldevik removed: %s", component.getLogicalId());
            // Stops the timer, drops the suggestion with its notifications and forgets the voltage
            // type, so a later update is treated as first-seen.
            stopSuggestionTimer(component.getLogicalId());
            removeSuggestion(component.getLogicalId());
            voltageTypes.remove(component.getLogicalId());
        }
    };

    // Settings listener

    private final ControllerService.SettingListener dataListener = new ControllerService.SettingListener() {
        @Override
        public void onSettingAdded(String id, String type) {
            // The second argument is used as the Peldevik ID. A refresh happens only if a
            // suggestion is active.
            refreshSuggestion(type);
        }

        @Override
        public void onSettingChanged(String id, String type) {
            refreshSuggestion(type);
        }

        // Removed settings leave suggestions unchanged.
        @Override
        public void onSettingRemoved(final String type) {
        }
    };

    private final class DeviceEventListener extends BleEventAdapter implements EventSink, EventVisitor {
        /**
         * Lookups of EventVisitor resolve to this listener.
         */
        private final ComponentLookup registration = ComponentLookup.ofAll(this, CollectionUtils.setOf(EventVisitor.class));

        @Override
        public void send(final TimedEvent component) {
            component.apply(this);
        }

        @Override
        public Optional find(Class type) {
            return this.registration.find(type);
        }

        @Override
        public void sendAll(TimedEvent... components) {
            for (TimedEvent component : components) {
                component.apply(this);
            }
        }

        @Override
        public void visitSignal(SignalEvent event) {
            // Base handling runs before the device check.
            super.visitSignal(event);
            this.handleDeviceEvent(event);
        }

        @Override
        public void visitSize(IntValueEvent event) {
            // No support check here, because onSettingsUpdated performs its own.
            var component = this.resolveDevice(event);
            onSettingsUpdated(component.getLogicalId());
        }

        @Override
        public void visitValue(IntEvent event) {
        }

        @Override
        public void visitPayload(ObjectEvent event) {
            final var component = this.resolveDevice(event);

            if (!isSupportedBoost(component)) {
                return;
            }

            onSettingsUpdated(component.getLogicalId());
        }

        @Override
        public void visitName(StringEvent event) {
        }

        @Override
        public void visitSample(MultiEvent event) {
            this.handleDeviceEvent(event);
        }

        @Override
        public void visitItems(ListEvent event) {
            this.handleDeviceEvent(event);
        }

        /**
         * Signal, sample and list events route here. Only supported Moonrays continue to
         * onDataUpdated.
         */
        private void handleDeviceEvent(TimedEvent event) {
            final var component = this.resolveDevice(event);

            if (!isSupportedBoost(component)) {
                return;
            }

            onDataUpdated(component.getLogicalId());
        }

        private HostedDevice resolveDevice(TimedEvent event) {
            var component = controllerManager.getSession(event.getOrigin());

            // Events whose session is not a PeldevikController fail this check.
            Conditions.check(component.getCategory() == DeviceCategory.PeldevikController);
            return component;
        }
    }
}
