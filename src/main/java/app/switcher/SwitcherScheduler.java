/*
 * Decides when each smart switcher's schedule notification should be shown, updated or removed,
 * and hands those decisions to a SwitcherStateListener. start registers listeners for switcher
 * data changes, registry lifecycle events, repository removals and multiplexer updates. It also
 * loads the silenced set and subscribes to the scope provider, so activeSwitchers covers only the
 * primary workspace profile when one exists. Each path builds a SwitcherState from the
 * controller's switchers and compares it with notifiedStates, so the notifier is called only when
 * the schedule content changes. stop unregisters everything and clears the shared maps and set.
 */
package app.switcher;

import app.connection.SessionRegistry;
import app.device.LogicalIdFunction;
import app.devices4.MultiplexedDeviceIdMapper;
import app.devices5.BoundDeviceRepository;
import app.devices5.DeviceLookup;
import app.devices5.DeviceRepository;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;
import app.profile.WorkspaceProfileId;
import app.reflect.Bindings;
import app.reflect.DeviceState;
import component.Component;
import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;
import device.events.DeviceEventSource;
import device.store.DeviceStore;
import com.google.common.collect.Sets;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import timber.log.Timber;
import io.reactivex.disposables.CompositeDisposable;
import org.reactivestreams.Subscription;

public class SwitcherScheduler implements Component {

    private static final String LOG_TAG = "scheduled_action";

    private final SessionRegistry deviceRegistry;
    private final DeviceEventSource switcherStore;
    /**
     * A repository removal event re-evaluates the switcher if the active scope still finds it, and
     * otherwise cancels its notification; activeSwitchers must already be set, which happens when
     * start subscribes.
     */
    private final DeviceRepository.DeviceRemovalListener switcherChangeListener = new DeviceRepository.DeviceRemovalListener() {
        @Override
        public void onDeviceRemoved(String deviceId) {
            Optional<SwitcherController> existing = activeSwitchers.findSwitcherFor(deviceId);
            if (existing.isPresent()) {
                Timber.tag(LOG_TAG).v("Smart Switcher updated: %s", deviceId);
                evaluateSwitcher(existing.get());
            } else {
                Timber.tag(LOG_TAG).v("Smart Switcher is removed or out of scope: %s", deviceId);
                removeSwitcher(deviceId);
            }
        }
    };
    private final DeviceLookup switcherRepository;
    private final DeviceStore multiplexerRegistry;
    private final DeviceStore.StoreListener multiplexerListener;
    private final SwitcherStateListener switcherNotifier;
    private final DeviceEventSource.StringListener switcherDataListener = new DeviceEventSource.StringListener() {
        @Override
        public void onValue(String deviceId) {
            Timber.tag(LOG_TAG).v("Smart Switcher data updated: %s", deviceId);
            // Compares against lastStates first, so repeated data events with an unchanged
            // schedule do nothing; applySwitcherState still checks notifiedStates before
            // notifying.
            final Optional<SwitcherController> existing = activeSwitchers.findSwitcherFor(deviceId);
            if (!existing.isPresent()) {
                Timber.tag(LOG_TAG).v("Smart Switcher is removed or out of scope: %s", deviceId);
                return;
            }
            final SwitcherState switcherState = buildState(existing.get());
            if (!switcherState.equals(lastStates.get(deviceId))) {
                applySwitcherState(existing.get(), switcherState);
                lastStates.put(deviceId, switcherState);
            }
        }
    };
    private final CompositeDisposable subscriptions;
    private final DeviceState scopeProvider;
    private final SessionRegistry.RegistryListener switcherLifecycleListener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice device) {
            // Only switcher-category creation events matter. Clearing lastStates makes the next
            // data event rebuild and reapply the state, and removeSwitcher cancels any shown
            // notification and clears notifiedStates.
            if (device.getCategory() != DeviceCategory.Switcher) {
                return;
            }
            Timber.tag(LOG_TAG).v("Smart Switcher removed: %s", device.getLogicalId());
            lastStates.remove(device.getLogicalId());
            // Remove notifications if any
            removeSwitcher(device.getLogicalId());
        }

        @Override
        public void onAdded(HostedDevice device) {
        }

        @Override
        public void onUpdated(HostedDevice device) {
        }
    };
    /**
     * Either a BoundDeviceRepository for the primary profile or the full repository when there is
     * none; it is null before start subscribes and after stop.
     */
    private DeviceRepository activeSwitchers;
    /**
     * Logical ID to the SwitcherState last handed to the notifier; an entry means a notification
     * was posted, and it suppresses identical re-posts.
     */
    private final Map notifiedStates;
    /**
     * Logical ID to the SwitcherState last seen or applied, used to ignore data events whose
     * schedule did not change.
     */
    private final Map lastStates;
    /**
     * Logical IDs whose notifications are suppressed, filled at start from silenced hub devices
     * and kept current by the multiplexer listener.
     */
    private final Set silencedSwitchers;

    public SwitcherScheduler(SessionRegistry deviceRegistry, DeviceEventSource deviceEvents, DeviceLookup switcherRepository, DeviceStore multiplexerRegistry, SwitcherStateListener switcherNotifier, DeviceState scopeProvider) {
        this.deviceRegistry = deviceRegistry;
        this.switcherStore = deviceEvents;
        this.switcherRepository = switcherRepository;
        this.multiplexerRegistry = multiplexerRegistry;
        this.multiplexerListener = new SwitcherMultiplexerListener();
        this.switcherNotifier = switcherNotifier;
        this.scopeProvider = scopeProvider;
        this.subscriptions = new CompositeDisposable();
        this.notifiedStates = new HashMap<>();
        this.lastStates = new HashMap<>();
        this.silencedSwitchers = Sets.newHashSet();
    }

    private static Stream<MultiplexedDevice> streamDevices(HubDevice hub) {
        return hub.getDevices().stream();
    }

    private static boolean isSwitcherDevice(MultiplexedDevice device) {
        return device.getType() == DeviceCategory.Switcher;
    }

    /**
     * Runs from doOnSubscribe, before any scope value arrives, so activeSwitchers is assigned as
     * soon as start subscribes.
     */
    private void onScopeChanged(Subscription scopeSwitch) {
        updateScope();
    }

    /**
     * The mapped scope value is unused; each emission re-resolves the scope and resynchronises
     * notifications.
     */
    private void onScopeRefresh(Object value) {
        syncSwitchers();
    }

    /**
     * Clearing notifiedStates makes the next evaluation of this switcher post again even if its
     * schedule is unchanged.
     */
    private void removeSwitcher(String logicalId) {
        notifiedStates.remove(logicalId);
        switcherNotifier.onSwitcherRemoved(logicalId);
    }

    private void updateScope() {
        Optional<WorkspaceProfileId> item = scopeProvider.findPrimary();
        if (item.isPresent()) {
            Timber.tag(LOG_TAG).v("Changing to scope: %s", item.get());
            activeSwitchers = new BoundDeviceRepository(item.get(), switcherRepository);
        } else {
            Timber.tag(LOG_TAG).v("Changing to no scope");
            activeSwitchers = switcherRepository;
        }
    }

    private void syncSwitchers() {
        updateScope();
        final Collection<SwitcherController> scoped = activeSwitchers.getAll();
        final Collection<SwitcherController> outOfScope;
        // Reference comparison: with no profile, updateScope assigns the repository itself, so
        // nothing is out of scope.
        if (activeSwitchers == switcherRepository) {
            outOfScope = Collections.emptyList();
        } else {
            // Everything in the repository that the active scope does not contain
            final Map<String, SwitcherController> toRemove = ((Collection<SwitcherController>) switcherRepository.getAll()).stream().collect(Collectors.toMap(SwitcherController::getLogicalId, Function.identity()));
            scoped.stream().map(new LogicalIdFunction()).forEach(toRemove::remove);
            outOfScope = toRemove.values();
        }
        for (SwitcherController outOfScopeSwitcher : outOfScope) {
            Timber.tag(LOG_TAG).v("Smart Switcher is out of scope: %s", outOfScopeSwitcher.getLogicalId());
            removeSwitcher(outOfScopeSwitcher.getLogicalId());
        }
        for (SwitcherController switcher : scoped) {
            // Switchers that already have a notified state are skipped, so a scope refresh posts
            // only for switchers not yet shown.
            if (notifiedStates.containsKey(switcher.getLogicalId())) {
                continue;
            }
            evaluateSwitcher(switcher);
        }
    }

    /**
     * Disabled or silenced switchers lose their notification before any state is built.
     */
    private void evaluateSwitcher(SwitcherController switcher) {
        if (!switcher.isNotificationEnabled()) {
            Timber.tag(LOG_TAG).v("Notifications are disabled for smart switcher: %s", switcher.getLogicalId());
            removeSwitcher(switcher.getLogicalId());
            return;
        }
        if (silencedSwitchers.contains(switcher.getLogicalId())) {
            Timber.tag(LOG_TAG).v("Switcher controller is silenced: %s", switcher.getLogicalId());
            removeSwitcher(switcher.getLogicalId());
            return;
        }
        applySwitcherState(switcher, buildState(switcher));
    }

    /**
     * Repeats the enabled and silenced checks because switcherDataListener calls this directly,
     * bypassing evaluateSwitcher.
     */
    private void applySwitcherState(SwitcherController switcher, SwitcherState newState) {
        if (!switcher.isNotificationEnabled()) {
            Timber.tag(LOG_TAG).v("Notifications are disabled for smart switcher: %s", switcher.getLogicalId());
            removeSwitcher(switcher.getLogicalId());
            return;
        }
        if (silencedSwitchers.contains(switcher.getLogicalId())) {
            Timber.tag(LOG_TAG).v("Switcher controller is silenced: %s", switcher.getLogicalId());
            removeSwitcher(switcher.getLogicalId());
            return;
        }
        Timber.tag(LOG_TAG).v("Verifying switch states of smart switcher: %s", switcher.getLogicalId());
        // An unchanged state does nothing. A changed state with at least one action mode other
        // than 3 is posted and recorded, while a changed state with every mode at 3 removes the
        // notification and clears the record.
        if (!newState.equals(notifiedStates.get(switcher.getLogicalId()))) {
            if (newState.hasActiveSwitcher()) {
                switcherNotifier.onSwitcherUpdated(switcher.getLogicalId());
                notifiedStates.put(switcher.getLogicalId(), newState);
            } else {
                Timber.tag(LOG_TAG).d("Scheduled notification should not be shown for: %s", switcher.getLogicalId());
                removeSwitcher(switcher.getLogicalId());
            }
            // Updated on both branches so switcherDataListener treats this state as already seen.
            lastStates.put(switcher.getLogicalId(), newState);
        }
    }

    @Override
    public void start() {
        switcherStore.addListener(switcherDataListener);
        deviceRegistry.addListener(switcherLifecycleListener);
        switcherRepository.addRemovalListener(switcherChangeListener);
        multiplexerRegistry.addObserver(multiplexerListener);
        // Runs before the scope subscription so the first syncSwitchers already skips silenced
        // switchers.
        loadSilencedSwitchers();
        // doOnSubscribe sets the scope as the subscription starts, and every emitted value then
        // triggers syncSwitchers.
        subscriptions
                .add(scopeProvider.getSubject()
                        .map(Bindings.bind(scopeProvider, DeviceState::findPrimary))
                        .doOnSubscribe(subscription -> onScopeChanged((Subscription) subscription))
                        .subscribe(this::onScopeRefresh));
    }

    @Override
    public void stop() {
        switcherStore.removeListener(switcherDataListener);
        deviceRegistry.removeListener(switcherLifecycleListener);
        switcherRepository.removeRemovalListener(switcherChangeListener);
        multiplexerRegistry.removeObserver(multiplexerListener);
        // clear disposes the scope subscription but keeps the container usable for a later start.
        // Posted notifications are not cancelled here, and since notifiedStates is emptied, every
        // in-scope switcher is evaluated afresh after a restart.
        subscriptions.clear();
        notifiedStates.clear();
        lastStates.clear();
        silencedSwitchers.clear();
        activeSwitchers = null;
    }

    @Getter
    @EqualsAndHashCode
    @AllArgsConstructor(staticName = "fromSwitchers")
    static class SwitcherState {
        @NonNull
        private final Map<Integer, ScheduleWindow> switchers;

        /**
         * Only mode 3 counts as off; 0, 1, 2 and any other value count as enabled.
         */
        private static boolean isEnabledMode(int mode) {
            switch (mode) {
                case 3:
                    return false;
                case 0:
                case 1:
                case 2:
                default:
                    return true;
            }
        }

        private static IntStream collectModes(ScheduleWindow window) {
            return IntStream.of(window.getMode(), window.getSecondaryMode());
        }

        /**
         * Windows with modes (3,3) and (3,1) give true because 1 is enabled; two (3,3) windows
         * give false.
         */
        public boolean hasActiveSwitcher() {
            return getSwitchers().values().stream()
                    .flatMapToInt(SwitcherState::collectModes)
                    .anyMatch(SwitcherState::isEnabledMode);
        }

    }

    @Getter
    @EqualsAndHashCode
    @AllArgsConstructor(staticName = "of")
    static class ScheduleWindow {
        public static ScheduleWindow fromSettings(Switcher settings) {
            return ScheduleWindow.of(settings.getAction1(), settings.getActionTime1(), settings.getAction2(), settings.getActionTime2());
        }

        /**
         * The action or mode that controls the smart switcher
         */
        private final int mode;
        /**
         * Milliseconds of day of the first action
         */
        private final long startTime;

        /**
         * Mode of the second action; as with mode, 3 marks it unused.
         */
        private final int secondaryMode;
        /**
         * Milliseconds of day of the second action
         */
        private final long endTime;
    }

    /**
     * Collects, by identifier, switcher-type devices flagged silenced across every hub in the
     * multiplexer registry; it only adds and relies on stop to clear the set.
     */
    private void loadSilencedSwitchers() {
        final Set<String> ids = ((Collection<HubDevice>) multiplexerRegistry.listDevices()).stream()
                .flatMap(SwitcherScheduler::streamDevices)
                .filter(SwitcherScheduler::isSwitcherDevice)
                .filter(MultiplexedDevice::isSilenced)
                .map(MultiplexedDevice::getIdentifier)
                .collect(Collectors.toSet());
        silencedSwitchers.addAll(ids);
    }

    /**
     * Keys come from SwitcherIndexFunction and values from ScheduleWindowFunction; two switchers
     * giving the same key make toMap throw IllegalStateException.
     */
    private SwitcherState buildState(SwitcherController switcher) {
        return SwitcherState.fromSwitchers(((Collection<Switcher>) switcher.getSwitcherList()).stream()
                .collect(Collectors.toMap(new SwitcherIndexFunction(), new ScheduleWindowFunction())));
    }

    /**
     * Keeps silencedSwitchers in step with the multiplexer registry for switchers whose physical
     * device is a multiplexer.
     */
    private class SwitcherMultiplexerListener implements DeviceStore.StoreListener {

        private void refreshSwitcher(SwitcherController switcherController) {
            evaluateSwitcher(switcherController);
        }

        /**
         * This method is called when a multiplexer store is updated.
         * SwitcherScheduler stops all scheduled notifications for the switcher if the multiplexer still exists
         */
        @Override
        public void onDeviceUpdated(String logicalId, DeviceCategory deviceCategory) {
            boolean added = false;
            if (deviceCategory != DeviceCategory.Switcher) {
                // We listen only for switcher update events
                return;
            }
            // Looked up in the full repository, so silence tracking also covers switchers outside
            // the active scope.
            final Optional<SwitcherController> existing = switcherRepository.findSwitcherFor(logicalId);
            if (!existing.isPresent()) {
                return;
            }
            final SwitcherController deviceController = existing.get();
            if (deviceController.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                return;
            }
            // Set.add and Set.remove return true only when membership changes, so added is set
            // only on a transition into or out of silence, and repeated updates do nothing.
            final boolean hasMultiplexer = multiplexerRegistry.hasDeviceWithType(deviceController.getLogicalId(), deviceController.getCategory());
            // if there is a multiplexer then silence the Smart Switcher
            if (hasMultiplexer && silencedSwitchers.add(deviceController.getLogicalId())) {
                // Schedule updates
                added = true;
            }
            // if there is no multiplexer then un-silence it
            if (!hasMultiplexer && silencedSwitchers.remove(deviceController.getLogicalId())) {
                // Schedule updates
                added = true;
            }
            if (added) {
                // Re-evaluation goes through activeSwitchers, so out-of-scope switchers change
                // silence without being notified. Silencing removes the notification, and
                // un-silencing posts again because removeSwitcher had cleared the notified state.
                final Optional<SwitcherController> controllerOptional = activeSwitchers.findSwitcherFor(deviceController.getLogicalId());
                controllerOptional.ifPresent(SwitcherMultiplexerListener.this::refreshSwitcher);
            }
        }

        /**
         * Hubs added later are not scanned here; silenced flags on their devices are read only by
         * loadSilencedSwitchers at start.
         */
        @Override
        public void onEntryAdded(HubDevice hubDevice) {

        }
    }
}
