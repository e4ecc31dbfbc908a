/*
 * Decides when each smart switcher's status notification is posted or cancelled. Four listeners
 * registered in start (switch data, session registry, switcher repository removals, multiplexer
 * store) and a scope subscription all lead into processSwitcher, applySwitchState and
 * removeSwitcher. A switcher is notified only if notifications are enabled for it, it is not
 * silenced, it is in the current scope, and its two-switch state differs from the state last
 * posted. stop unregisters everything and clears all state.
 */
package app.switcher;

import app.connection.SessionRegistry;
import app.device.LogicalIdFunction;
import app.devices5.BoundDeviceRepository;
import app.devices5.DeviceLookup;
import app.devices5.DeviceRepository;
import app.devices5.SwitcherController;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;
import app.devices4.MultiplexedDeviceIdMapper;
import app.profile.WorkspaceProfileId;
import app.reflect.Bindings;
import app.reflect.DeviceState;

import com.gallarex.btbattery.services.MapKeyRemover;

import component.Component;

import connectivity.ConnectionSnapshot;

import device.DeviceCategory;
import device.HostedDevice;
import device.events.DeviceEventSource;
import device.store.DeviceStore;

import com.google.common.collect.Sets;
import com.google.common.collect.Maps;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import io.reactivex.disposables.CompositeDisposable;
import org.reactivestreams.Subscription;
import timber.log.Timber;

// Manages smart switchers state changes and triggers notifications
public class SmartSwitcherMonitor implements Component {

    private final SessionRegistry deviceManager;

    private final DeviceEventSource stateProvider;

    /**
     * Unfiltered switcher source; MultiplexerListener also reads it, and it becomes
     * scopedSwitchers as-is when there is no primary scope.
     */
    final DeviceLookup switcherRepository;

    /**
     * A switcher still visible in the current scope is reprocessed; one that is gone or out of
     * scope has its notification cancelled.
     */
    private final DeviceRepository.DeviceRemovalListener switcherStateListener = new DeviceRepository.DeviceRemovalListener() {

        @Override
        public void onDeviceRemoved(String logicalId) {
            Optional<SwitcherController> optionalSwitcher = scopedSwitchers.findSwitcherFor(logicalId);
            if (optionalSwitcher.isPresent()) {
                Timber.tag("switcher_monitor").v("Smart Switcher updated: %s", logicalId);
                processSwitcher(optionalSwitcher.get());
            } else {
                Timber.tag("switcher_monitor").v("Smart Switcher is removed or out of scope: %s", logicalId);
                removeSwitcher(logicalId);
            }
        }
    };

    /**
     * Reads both switch flags for the id; for example, first on and second off gives
     * SwitchState(true, false). The event is skipped if sentStates already holds an equal state.
     * The state is recorded even when applySwitchState cancels instead of posting, so repeating
     * the same data does nothing.
     */
    private final DeviceEventSource.StringListener switcherDataListener = new DeviceEventSource.StringListener() {

        @Override
        public void onValue(String logicalId) {
            Timber.tag("switcher_monitor").v("Smart Switcher data updated: %s", logicalId);
            Optional<SwitcherController> optionalSwitcher = scopedSwitchers.findSwitcherFor(logicalId);
            if (!optionalSwitcher.isPresent()) {
                Timber.tag("switcher_monitor").v("Smart Switcher is removed or out of scope: %s", logicalId);
                return;
            }

            ConnectionSnapshot data = stateProvider.findDevice(logicalId);
            SwitchState switchState = toSwitchState(data);
            // Skip to avoid unnecessary notifications
            if (switchState.equals(sentStates.get(logicalId))) {
                return;
            }

            applySwitchState(optionalSwitcher.get(), switchState);
            sentStates.put(logicalId, switchState);
        }
    };

    /**
     * Receives this monitor so it can toggle silencedSwitchers and call processSwitcher.
     */
    private final DeviceStore.StoreListener multiplexerListener = new MultiplexerListener(this);

    /**
     * Only onCreated acts: for a Switcher-category device it forgets the sent state and cancels
     * the notification, so the next data event is evaluated afresh.
     */
    private final SessionRegistry.RegistryListener deviceRemovalListener = new SessionRegistry.NoOpRegistryListener() {

        @Override
        public void onCreated(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.Switcher) {
                return;
            }

            Timber.tag("switcher_monitor").v("Smart Switcher removed: %s", device.getLogicalId());
            sentStates.remove(device.getLogicalId());
            removeSwitcher(device.getLogicalId());
        }

        @Override
        public void onAdded(HostedDevice device) {
        }

        @Override
        public void onUpdated(HostedDevice device) {
        }
    };

    private final DeviceState scopeProvider;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Last posted state per logical id; removeSwitcher deletes the entry, so the next
     * applySwitchState posts even if the state is unchanged.
     */
    private final Map<String, SwitchState> lastStates = Maps.newHashMap();
    /**
     * Last state seen or posted per logical id. It survives removeSwitcher and is cleared only in
     * onCreated and stop.
     */
    private final Map<String, SwitchState> sentStates = Maps.newHashMap();
    /**
     * Filled from silenced multiplexed devices in loadSilencedSwitchers and toggled by
     * MultiplexerListener; silenced switchers are cancelled instead of posted.
     */
    final Set<String> silencedSwitchers = Sets.newHashSet();
    final DeviceStore multiplexerRepository;
    private final StatusNotifier notifier;

    /**
     * Either a BoundDeviceRepository limited to the primary scope or switcherRepository itself;
     * refreshSwitchers relies on that reference identity. It is null before the first updateScope
     * and after stop.
     */
    DeviceRepository scopedSwitchers;

    public SmartSwitcherMonitor(SessionRegistry deviceManager,
                                DeviceEventSource stateProvider,
                                DeviceLookup switcherRepository,
                                DeviceStore multiplexerRepository,
                                StatusNotifier notifier,
                                DeviceState scopeProvider) {
        this.deviceManager = deviceManager;
        this.stateProvider = stateProvider;
        this.switcherRepository = switcherRepository;
        this.multiplexerRepository = multiplexerRepository;
        this.notifier = notifier;
        this.scopeProvider = scopeProvider;
    }

    private SwitchState toSwitchState(ConnectionSnapshot data) {
        return SwitchState.of(data.isSwitcher1Active(), data.isSwitcher2Active());
    }


    /**
     * Runs at subscription, so scopedSwitchers is set before any scope emission reaches
     * refreshSwitchers.
     */
    private void onScopeChanged(Subscription subscription) {
        updateScope();
    }

    private void onScopeEvent(Object state) {
        refreshSwitchers();
    }

    /**
     * Leaves sentStates untouched, so identical data arriving after a cancel is still skipped by
     * switcherDataListener.
     */
    private void removeSwitcher(String logicalId) {
        lastStates.remove(logicalId);
        notifier.cancel(logicalId);
    }

    private void updateScope() {
        Optional<WorkspaceProfileId> scopeId = scopeProvider.findPrimary();
        if (scopeId.isPresent()) {
            Timber.tag("switcher_monitor").v("Changing to scope: %s", scopeId.get());
            scopedSwitchers = new BoundDeviceRepository(scopeId.get(), switcherRepository);
        } else {
            Timber.tag("switcher_monitor").v("Changing to no scope");
            scopedSwitchers = switcherRepository;
        }
    }

    /**
     * Out-of-scope switchers are all switchers minus the in-scope ones, matched by logical id. For
     * example, with A, B and C known and only A in scope, B and C are cancelled and A is processed
     * unless lastStates already has it.
     */
    private void refreshSwitchers() {
        updateScope();

        Collection<SwitcherController> inScopeSwitchers = scopedSwitchers.getAll();
        Collection<SwitcherController> outOfScopeSwitchers;
        // If the scope has no filters
        if (scopedSwitchers == switcherRepository) {
            outOfScopeSwitchers = Collections.emptyList();
        } else {
            // Collectors.toMap throws IllegalStateException if two switchers share a logical id.
            Map<String, SwitcherController> switchersById = (Map<String, SwitcherController>) switcherRepository.getAll().stream()
                    .collect(Collectors.toMap(new LogicalIdFunction(), Function.identity()));

            inScopeSwitchers.stream()
                    .map(new LogicalIdFunction())
                    .forEach(new MapKeyRemover(switchersById));
            outOfScopeSwitchers = switchersById.values();
        }

        // Remove out of scope switchers
        for (SwitcherController switcher : outOfScopeSwitchers) {
            Timber.tag("switcher_monitor").v("Smart Switcher is out of scope: %s", switcher.getLogicalId());
            removeSwitcher(switcher.getLogicalId());
        }
        for (SwitcherController controller : inScopeSwitchers) {
            // Skip the already processed switch states
            if (lastStates.containsKey(controller.getLogicalId())) {
                continue;
            }

            processSwitcher(controller);
        }
    }

    /**
     * Checks enablement and silencing first, so a disabled or silenced switcher is cancelled
     * without a state lookup.
     */
    void processSwitcher(SwitcherController controller) {
        if (!controller.isNotificationEnabled()) {
            Timber.tag("switcher_monitor").v("Notifications are disabled for smart switcher: %s", controller.getLogicalId())
            ;
            removeSwitcher(controller.getLogicalId());
            return;
        }
        if (silencedSwitchers.contains(controller.getLogicalId())) {
            Timber.tag("switcher_monitor").v("Switcher controller is silenced: %s", controller.getLogicalId());
            removeSwitcher(controller.getLogicalId());
            return;
        }

        ConnectionSnapshot deviceData = stateProvider.findDevice(controller.getLogicalId());
        SwitchState switchState = toSwitchState(deviceData);
        applySwitchState(controller, switchState);
    }

    /**
     * Repeats both checks because switcherDataListener calls it directly. A missing lastStates
     * entry never equals the new state, so the first call after start or removeSwitcher always
     * posts. Both maps are updated only after a post, and disabled or silenced switchers fall
     * through to removeSwitcher.
     */
    private void applySwitchState(SwitcherController controller, SwitchState switchState) {
        if (!controller.isNotificationEnabled()) {
            Timber.tag("switcher_monitor").v("Notifications are disabled for smart switcher: %s", controller.getLogicalId());
        } else if (!silencedSwitchers.contains(controller.getLogicalId())) {
            Timber.tag("switcher_monitor").v("Verifying switch states of smart switcher: %s", controller.getLogicalId());
            if (!switchState.equals(lastStates.get(controller.getLogicalId()))) {
                notifier.post(controller.getLogicalId());
                lastStates.put(controller.getLogicalId(), switchState);
                sentStates.put(controller.getLogicalId(), switchState);
            }
            return;
        } else {
            Timber.tag("switcher_monitor").v("Switcher controller is silenced: %s", controller.getLogicalId());
        }

        removeSwitcher(controller.getLogicalId());
    }

    /**
     * Flattens one hub into its multiplexed devices.
     */
    public static Stream<MultiplexedDevice> streamDevices(HubDevice multiplexerHubDevice) {
        return multiplexerHubDevice.getDevices().stream();
    }

    private static boolean isSwitcher(MultiplexedDevice startedDevice) {
        return startedDevice.getType() == DeviceCategory.Switcher;
    }

    /**
     * Collects ids of Switcher-category devices marked silenced across every listed hub. It only
     * adds ids, so stale ones are cleared only by stop or MultiplexerListener.
     */
    private void loadSilencedSwitchers() {
        Set<String> switcherLogicalIds = (Set<String>) ((java.util.List<HubDevice>) multiplexerRepository.listDevices()).stream()
                .flatMap(new HubDevicesFunction())
                .filter(SmartSwitcherMonitor::isSwitcher)
                .filter(MultiplexedDevice::isSilenced)
                .map(new MultiplexedDeviceIdMapper())
                .collect(Collectors.toSet());

        silencedSwitchers.addAll(switcherLogicalIds);
    }

    @Override
    public void start() {
        stateProvider.addListener(switcherDataListener);
        deviceManager.addListener(deviceRemovalListener);
        switcherRepository.addRemovalListener(switcherStateListener);
        multiplexerRepository.addObserver(multiplexerListener);

        // Loaded before the scope subscription, so the first refresh already skips silenced
        // switchers.
        loadSilencedSwitchers();

        // Each scope emission re-runs refreshSwitchers, which re-resolves the primary scope,
        // cancels switchers that left it and posts ones that entered it.
        subscriptions.add(scopeProvider.getSubject()
                .map(Bindings.bind(scopeProvider, DeviceState::findPrimary))
                .doOnSubscribe(subscription -> onScopeChanged((Subscription) subscription))
                .subscribe(this::onScopeEvent)
        );
    }

    @Override
    public void stop() {
        stateProvider.removeListener(switcherDataListener);
        deviceManager.removeListener(deviceRemovalListener);
        switcherRepository.removeRemovalListener(switcherStateListener);
        multiplexerRepository.removeObserver(multiplexerListener);
        subscriptions.clear();
        lastStates.clear();
        sentStates.clear();
        silencedSwitchers.clear();
        // With the scope cleared, a later start must run updateScope again before any lookup.
        scopedSwitchers = null;
    }

    /**
     * Lombok generates value equality over both flags, so map lookups and equals treat states with
     * the same flags as equal; of is the only way to create one.
     */
    @Getter
    @EqualsAndHashCode
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE, staticName = "of")
    private static class SwitchState {
        private final boolean primary;

        private final boolean secondary;
    }
}
