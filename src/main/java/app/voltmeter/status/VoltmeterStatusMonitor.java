/*
 * Keeps each voltmeter's status notification in step with its battery data, its notification
 * setting, multiplexer silencing and the active profile scope, and sends posts and removals to a
 * StatusNotifier. start registers four listeners, loads the silenced set from the hubs and then
 * subscribes to the DeviceState subject. Each emission refreshes scope and runs syncVoltmeters,
 * which drops the statuses of voltmeters outside the scope and verifies those not reported yet.
 * Data changes, profile removals, multiplexer updates and registry events each lead to
 * verifyVoltmeter, reportStatus or dropStatus. Two snapshot maps suppress repeats of an identical
 * StatusSnapshot, and stop unregisters everything and clears all state.
 */
package app.voltmeter.status;

import app.battery3.BatteryStatus;
import app.connection.SessionRegistry;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;
import app.profile.WorkspaceProfileId;
import app.reflect.Bindings;
import app.reflect.DeviceState;
import app.reflect.SignalAggregate;
import app.voltmeter3.BatteryState;
import app.voltmeter3.ProfileScopedService;
import app.voltmeter3.ProfileService;
import app.voltmeter3.ProfileStore;
import app.voltmeter3.VoltmeterDevice;

import component.Component;

import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;
import device.registry.DeviceRegistry;
import device.store.DeviceStore;

import com.google.common.collect.Sets;
import com.google.common.collect.Maps;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.reactivestreams.Subscription;

import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

/**
 * Reports voltmeter statuses
 */
public final class VoltmeterStatusMonitor implements Component {

    private final DeviceStore multiplexerSource;
    private final SessionRegistry deviceRegistry;
    private final ProfileStore defaultScope;
    private final DeviceRegistry batteryStatusSource;
    private final StatusNotifier notifier;
    /**
     * Holds the snapshot last posted for each logical id. reportStatus skips posting while the new
     * snapshot equals it, and syncVoltmeters treats any id in it as already handled.
     */
    private final Map<String, StatusSnapshot> reportedStatuses;
    /**
     * Holds the snapshot last seen for each logical id; voltmeterDataListener reads it to ignore
     * data that has not changed, and reportStatus also writes it on each post.
     */
    private final Map<String, StatusSnapshot> lastStatuses;
    /**
     * Holds the logical ids found running above a multiplexer or marked silenced on a hub;
     * verifyVoltmeter and reportStatus drop the status of any id in it.
     */
    private final Set<String> silencedVoltmeters;
    private final DeviceState scopeSource;
    private final CompositeDisposable subscriptions;
    /**
     * Set by updateScope to a ProfileScopedService for the primary workspace profile, or to
     * defaultScope when there is none; it is null until start's subscription runs and after stop.
     */
    private ProfileService scope;

    private final DeviceRegistry.Listener voltmeterDataListener = new DeviceRegistry.Listener() {
        @Override
        public void onChange(String deviceId) {
            Timber.tag("status").v("Voltmeter data updated: %s", deviceId);
            final Optional<VoltmeterDevice> voltmeter = scope.findProfileByName(deviceId);
            if (!voltmeter.isPresent()) {
                Timber.tag("status").v("Voltmeter is removed or out of scope: %s", deviceId);
                return;
            }
            final StatusSnapshot newStatus = buildStatus(voltmeter.get(), batteryStatusSource.getDevice(deviceId));
            // A snapshot equal to the last one seen means nothing changed, so no further work is
            // done.
            if (newStatus.equals(lastStatuses.get(deviceId))) return;
            reportStatus(voltmeter.get(), newStatus);
            // This runs even when reportStatus returned early for a disabled or silenced
            // voltmeter, so the same data arriving again is still ignored; a later setting change
            // reaches the voltmeter through verifyVoltmeter instead.
            lastStatuses.put(deviceId, newStatus);
        }
    };

    private final ProfileService.ProfileListener scopeListener = new ProfileService.ProfileListener() {
        @Override
        public void onProfileAdded(String deviceName) {

        }

        @Override
        public void onProfileRemoved(String deviceName) {
            // The profile is looked up again in the current scope. If it is still there, it is
            // verified against its current setting, so turning its notifications off drops the
            // notification; if it is gone, its status and notification are dropped.
            final Optional<VoltmeterDevice> voltmeter = scope.findProfileByName(deviceName);
            if (voltmeter.isPresent()) {
                Timber.tag("status").v("Voltmeter updated: %s", deviceName);
                verifyVoltmeter(voltmeter.get());
            } else {
                Timber.tag("status").v("Voltmeter is removed or out of scope: %s", deviceName);
                dropStatus(deviceName);
            }
        }
    };

    private final DeviceStore.StoreListener multiplexerListener = new DeviceStore.StoreListener() {

        @Override
        public void onDeviceUpdated(String deviceId, DeviceCategory category) {
            // Only voltmeters known to defaultScope whose physical device is a multiplexer go on
            // to the silence check.
            if (category != DeviceCategory.Voltmeter) return;
            final Optional<VoltmeterDevice> voltmeter = defaultScope.findProfileByName(deviceId);
            if (!voltmeter.isPresent()) return;
            if (voltmeter.get().getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) return;
            final boolean runningAboveMultiplexer =
                    multiplexerSource.hasDeviceWithType(voltmeter.get().getLogicalId(), voltmeter.get().getCategory());
            // Set add and remove return true only when membership changes, so verification runs
            // just on a transition. If the first update finds the voltmeter running above a
            // multiplexer, add returns true and it is verified, which drops it. An identical
            // second update makes add return false, so nothing happens. A later update that no
            // longer finds it makes remove return true, and it is verified again, which can post
            // it.
            final boolean silenceUpdated = (runningAboveMultiplexer && silencedVoltmeters.add(voltmeter.get().getLogicalId())) ||
                    (!runningAboveMultiplexer && silencedVoltmeters.remove(voltmeter.get().getLogicalId()));
            if (silenceUpdated) {
                // The lookup goes through scope, so a voltmeter outside the active scope is not
                // verified here.
                scope.findProfileByName(voltmeter.get().getLogicalId()).ifPresent(VoltmeterStatusMonitor.this::verifyVoltmeter);
            }
        }

        @Override
        public void onEntryAdded(HubDevice device) {
        }

    };

    private final SessionRegistry.RegistryListener removalListener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice device) {
            // For a voltmeter, both snapshots are cleared and the notification is cancelled, so a
            // device later seen with the same id starts with no recorded status.
            if (device.getCategory() != DeviceCategory.Voltmeter) return;
            Timber.tag("status").v("Voltmeter removed: %s", device.getLogicalId());
            lastStatuses.remove(device.getLogicalId());
            dropStatus(device.getLogicalId());
        }

        public void onChanged(HostedDevice device) {
        }

        @Override
        public void onUpdated(HostedDevice device) {
        }
    };

    public VoltmeterStatusMonitor(SessionRegistry deviceRegistry,
                                  DeviceRegistry batteryStatusSource,
                                  ProfileStore defaultScope,
                                  DeviceStore multiplexerSource,
                                  StatusNotifier notifier,
                                  DeviceState scopeSource) {
        this.deviceRegistry = deviceRegistry;
        this.batteryStatusSource = batteryStatusSource;
        this.defaultScope = defaultScope;
        this.multiplexerSource = multiplexerSource;
        this.notifier = notifier;
        this.scopeSource = scopeSource;
        this.subscriptions = new CompositeDisposable();
        this.reportedStatuses = Maps.newHashMap();
        this.lastStatuses = Maps.newHashMap();
        this.silencedVoltmeters = Sets.newHashSet();
    }

    /**
     * Stream the devices attached to a hub
     *
     * @param device hub whose devices are streamed
     * @return device stream
     */
    private static Stream<MultiplexedDevice> voltmeters(final HubDevice device) {
        return device.getDevices().stream();
    }

    private StatusSnapshot buildStatus(final VoltmeterDevice voltmeter, final BatteryStatus data) {
        // The fourth argument is whether the level is known, and the percent is kept so that a
        // change seen only in the icon also counts as a new status.
        return StatusSnapshot.of(voltmeter.getDisplayName(), data.getChargingState(), data.getLevel(), !data.isLevelUnknown(),
                data.getSignalSet(), data.getPercentValue());
    }

    private static boolean isVoltmeter(final MultiplexedDevice candidate) {
        return candidate.getType() == DeviceCategory.Voltmeter;
    }

    @Override
    public void start() {
        // The listeners are added before loadSilenced and the subscription. doOnSubscribe runs
        // updateScope when the subscription is made, so scope is set before onRefresh handles the
        // first emission.
        batteryStatusSource.addListener(voltmeterDataListener);
        deviceRegistry.addListener(removalListener);
        defaultScope.addListener(scopeListener);
        multiplexerSource.addObserver(multiplexerListener);
        loadSilenced();
        subscriptions.add(scopeSource.getSubject()
                .map(Bindings.bind(scopeSource, DeviceState::findPrimary))
                .doOnSubscribe(this::onScopeEvent)
                .subscribe(this::onRefresh));
    }

    @Override
    public void stop() {
        defaultScope.removeListener(scopeListener);
        deviceRegistry.removeListener(removalListener);
        batteryStatusSource.removeListener(voltmeterDataListener);
        multiplexerSource.removeObserver(multiplexerListener);
        // Clearing reportedStatuses makes the next start's sync verify every voltmeter again;
        // notifications already shown are not cancelled here.
        subscriptions.clear();
        lastStatuses.clear();
        reportedStatuses.clear();
        silencedVoltmeters.clear();
        scope = null;
    }

    private void onScopeEvent(final Object update) {
        updateScope();
    }

    private void onRefresh(final Object update) {
        // The emitted value is ignored, because syncVoltmeters rebuilds the scope itself.
        syncVoltmeters();
    }

    private void dropStatus(final String voltmeterId) {
        // Only the reported snapshot is cleared. The last-seen one is kept, so
        // voltmeterDataListener still ignores identical data.
        reportedStatuses.remove(voltmeterId);
        notifier.removeNotification(voltmeterId);
    }

    private void updateScope() {
        final Optional<WorkspaceProfileId> primary = scopeSource.findPrimary();
        if (primary.isPresent()) {
            Timber.tag("status").v("Changing to scope: %s", primary.get());
            this.scope = new ProfileScopedService(primary.get(), defaultScope);
        } else {
            Timber.tag("status").v("Changing to no scope");
            this.scope = defaultScope;
        }
    }

    private void syncVoltmeters() {
        // Refresh the current scope
        updateScope();
        final Collection<VoltmeterDevice> source = scope.getProfiles();

        // Drop statuses for voltmeters that are out of scope
        final Collection<VoltmeterDevice> removed;
        // With no primary profile, the scope is every profile, so nothing falls outside it.
        if (scope == defaultScope) {
            removed = Collections.emptyList();
        } else {
            // Collectors.toMap throws IllegalStateException if two default profiles share a
            // logical id. With default profiles {A, B, C} and scope {A}, only B and C are left in
            // byId, so they are dropped.
            final Map<String, VoltmeterDevice> byId = defaultScope.getProfiles().stream()
                    .collect(Collectors.toMap(VoltmeterDevice::getLogicalId, Function.identity()));
            source.stream().map(VoltmeterDevice::getLogicalId).forEach(byId::remove);
            removed = byId.values();
        }
        for (final VoltmeterDevice removedDevice : removed) {
            Timber.tag("status").v("Voltmeter is out of scope: %s", removedDevice.getLogicalId());
            dropStatus(removedDevice.getLogicalId());
        }

        // Verify voltmeters that have no reported status yet
        for (final VoltmeterDevice device : source) {
            // Voltmeters already reported are left to the listeners, and only those with no
            // reported snapshot are verified here.
            if (reportedStatuses.containsKey(device.getLogicalId())) {
                continue;
            }
            verifyVoltmeter(device);
        }
    }

    /**
     * Unlike reportStatus, this reads the voltmeter's current battery data itself. Its disabled
     * and silenced checks are the same ones reportStatus makes, so a voltmeter that fails them has
     * its notification removed.
     */
    private void verifyVoltmeter(final VoltmeterDevice voltmeter) {
        if (!voltmeter.isNotificationEnabled()) {
            Timber.tag("status").v("Status notification is disabled for voltmeter: %s", voltmeter.getLogicalId());
            dropStatus(voltmeter.getLogicalId());
            return;
        }
        if (silencedVoltmeters.contains(voltmeter.getLogicalId())) {
            Timber.tag("status").v("Voltmeter is silenced: %s", voltmeter.getLogicalId());
            dropStatus(voltmeter.getLogicalId());
            return;
        }
        Timber.tag("status").v("Verifying(*) status of voltmeter: %s", voltmeter.getLogicalId());
        reportStatus(voltmeter, buildStatus(voltmeter, batteryStatusSource.getDevice(voltmeter.getLogicalId())));
    }

    private void reportStatus(final VoltmeterDevice voltmeter, final StatusSnapshot status) {
        if (!voltmeter.isNotificationEnabled()) {
            Timber.tag("status").v("Status notification is disabled for voltmeter: %s", voltmeter.getLogicalId());
            dropStatus(voltmeter.getLogicalId());
            return;
        }
        if (silencedVoltmeters.contains(voltmeter.getLogicalId())) {
            Timber.tag("status").v("Voltmeter is silenced: %s", voltmeter.getLogicalId());
            dropStatus(voltmeter.getLogicalId());
            return;
        }
        Timber.tag("status").v("Verifying status of voltmeter: %s", voltmeter.getLogicalId());
        // A snapshot equal to the reported one means the shown notification is already current.
        if (status.equals(reportedStatuses.get(voltmeter.getLogicalId()))) {
            return;
        }
        // The notifier reads the device data itself, and the snapshot serves only for comparison.
        // Both maps are written only after posting returns, so if postNotification throws, nothing
        // is recorded and the next event tries again.
        notifier.postNotification(voltmeter.getLogicalId());
        reportedStatuses.put(voltmeter.getLogicalId(), status);
        lastStatuses.put(voltmeter.getLogicalId(), status);
    }

    private void loadSilenced() {
        // listDevices is cast to List<HubDevice>. Then the devices of every hub are flattened,
        // voltmeter entries marked silenced are kept, and their identifiers are collected. This
        // only adds to the set; stop clears it.
        final Set<String> toSilence = ((List<HubDevice>) multiplexerSource.listDevices()).stream()
                .flatMap(VoltmeterStatusMonitor::voltmeters)
                .filter(VoltmeterStatusMonitor::isVoltmeter)
                .filter(MultiplexedDevice::isSilenced)
                .map(MultiplexedDevice::getIdentifier)
                .collect(Collectors.toSet());
        silencedVoltmeters.addAll(toSilence);
    }

    /**
     * Value type used only for change detection. equals and hashCode cover all six fields, so a
     * rename or a connectivity change also counts as a new status.
     */
    private static class StatusSnapshot {
        private final String name;
        private final BatteryState chargingState;
        private final int level;
        private final boolean charging;
        private final SignalAggregate connectivityState;
        /** The charge percent, which the notice's icon shows. */
        private final int percent;

        private StatusSnapshot(final String name,
                               final BatteryState chargingState,
                               final int level,
                               final boolean charging,
                               final SignalAggregate connectivityState,
                               final int percent) {
            // The constructor and of both reject null for the three reference fields.
            if (name == null) throw new NullPointerException("name is marked non-null but is null");
            if (chargingState == null) throw new NullPointerException("chargingState is marked non-null but is null");
            if (connectivityState == null) throw new NullPointerException("connectivityState is marked non-null but is null");
            this.name = name;
            this.chargingState = chargingState;
            this.level = level;
            this.charging = charging;
            this.connectivityState = connectivityState;
            this.percent = percent;
        }

        public static StatusSnapshot of(final String name,
                                        final BatteryState chargingState,
                                        final int level,
                                        final boolean charging,
                                        final SignalAggregate connectivityState,
                                        final int percent) {
            if (name == null) throw new NullPointerException("name is marked non-null but is null");
            if (chargingState == null) throw new NullPointerException("chargingState is marked non-null but is null");
            if (connectivityState == null) throw new NullPointerException("connectivityState is marked non-null but is null");
            return new StatusSnapshot(name, chargingState, level, charging, connectivityState, percent);
        }

        protected boolean canEqual(final Object other) {
            // equals calls this on the other object, so two snapshots compare equal only if each
            // accepts the other, which keeps equality symmetric with a subclass.
            return other instanceof StatusSnapshot;
        }

        public BatteryState getChargingState() {
            return this.chargingState;
        }

        public SignalAggregate getConnectivityState() {
            return this.connectivityState;
        }

        public String getName() {
            return this.name;
        }

        public int getLevel() {
            return this.level;
        }

        public boolean isCharging() {
            return this.charging;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof StatusSnapshot)) return false;
            final StatusSnapshot other = (StatusSnapshot) o;
            if (!other.canEqual(this)) return false;
            if (this.getLevel() != other.getLevel()) return false;
            if (this.isCharging() != other.isCharging()) return false;
            if (this.percent != other.percent) return false;
            final Object this$name = this.getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
            final Object this$chargingState = this.getChargingState();
            final Object other$chargingState = other.getChargingState();
            if (this$chargingState == null ? other$chargingState != null : !this$chargingState.equals(other$chargingState))
                return false;
            final Object this$connectivityState = this.getConnectivityState();
            final Object other$connectivityState = other.getConnectivityState();
            if (this$connectivityState == null ? other$connectivityState != null : !this$connectivityState.equals(other$connectivityState))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // The same six fields are mixed as in equals, so equal snapshots hash alike; 79 and 97
            // stand for the boolean and 43 for a null.
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getLevel();
            result = result * PRIME + (this.isCharging() ? 79 : 97);
            result = result * PRIME + this.percent;
            final Object $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            final Object $chargingState = this.getChargingState();
            result = result * PRIME + ($chargingState == null ? 43 : $chargingState.hashCode());
            final Object $connectivityState = this.getConnectivityState();
            result = result * PRIME + ($connectivityState == null ? 43 : $connectivityState.hashCode());
            return result;
        }
    }

}
