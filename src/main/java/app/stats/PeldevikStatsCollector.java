/*
 * Collects energy totals from connected Peldevik controllers and stores them as interval deltas
 * plus a new absolute baseline. start registers a registry listener, collect reads every
 * collectable controller in parallel, and stop disposes background work and clears state. The
 * listener's onUpdated starts a background collection when a device's last collection is older
 * than the expiry. After each collection, lastSeenMillis records the time unless the id is in
 * ignoredIds. updateSnapshot subtracts the stored snapshot from the new absolute totals before
 * replacing that snapshot.
 */
package app.stats;

import app.connection.SessionRegistry;
import app.energy.EnergySnapshot;
import app.energy.EnergyStats;
import app.energy.StatsApi;
import app.peldevik.EnergyStatistic;
import app.bluetooth.GeneralDeviceException;
import app.bluetooth.NotConnectedException;

import android.os.SystemClock;

import component.Component;

import device.Device;
import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;

import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.stream.Collectors;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.exceptions.CompositeException;
import timber.log.Timber;

public final class PeldevikStatsCollector implements StatsSource, Component {
    /**
     * Twenty minutes, which is 1,200,000 ms, compared with elapsedRealtime in onUpdated.
     */
    private static final long expiryMillis = TimeUnit.MILLISECONDS.convert(20, TimeUnit.MINUTES);

    private final CompositeDisposable subscriptions;
    private final SessionRegistry deviceRegistry;
    /**
     * Every callback ignores sessions outside the PeldevikController category.
     */
    private final SessionRegistry.RegistryListener listener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.PeldevikController)
                return;
            // onIdle fires when no collectable session exists. Clearing both entries means the
            // expiry check restarts only after this id's next collection.
            if (findCollectableDevices().size() == 0)
                handler.onIdle();
            lastSeenMillis.remove(device.getLogicalId());
            ignoredIds.remove(device.getLogicalId());
        }

        @Override
        public void onAdded(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.PeldevikController)
                return;
            // While an id is ignored, markStart and markBoostStart record no time, so onUpdated
            // cannot trigger a refresh for it.
            ignoredIds.add(device.getLogicalId());
        }

        @Override
        public void onRemoved(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.PeldevikController)
                return;
            // Sessions whose physical device has no address do not trigger a reset.
            if (device.getPhysicalDevice().deviceAddress() == null)
                return;
            handler.onReset();
        }

        @Override
        public void onUpdated(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.PeldevikController)
                return;
            // A refresh needs a recorded time older than the expiry: recorded at 1,000,000 and
            // updated at 2,300,000 gives a gap of 1,300,000 > 1,200,000. The id is un-ignored only
            // after this check.
            Long lastSeen = lastSeenMillis.get(device.getLogicalId());
            if (lastSeen != null && SystemClock.elapsedRealtime() - lastSeen > expiryMillis) {
                collectStats(device);
            }
            ignoredIds.remove(device.getLogicalId());
        }
    };

    private final Set<String> ignoredIds;
    /**
     * Holds the elapsedRealtime when each id's last collection terminated.
     */
    private final Map<String, Long> lastSeenMillis;
    private final StatsHandler handler;
    private final StatsApi snapshotStore;

    public PeldevikStatsCollector(SessionRegistry deviceRegistry, StatsHandler handler, StatsApi snapshotStore) {
        this.deviceRegistry = deviceRegistry;
        this.handler = handler;
        this.snapshotStore = snapshotStore;
        this.subscriptions = new CompositeDisposable();
        this.lastSeenMillis = new HashMap<>();
        this.ignoredIds = new HashSet<>();
    }

    @Override
    public Completable collect() {
        Collection<HostedDevice> collectable = findCollectableDevices();
        // With no devices, this completes at once and handler.onComplete is not called.
        if (collectable.isEmpty()) {
            return Completable.complete();
        }
        // With delayErrors set to true, every device is attempted and errors arrive after all have
        // finished, combined into a CompositeException when there are several. Either onFailure or
        // onComplete runs, and nothing happens until the Completable is subscribed.
        return Observable.fromIterable(collectable)
            .flatMapCompletable(this::buildCollection, true)
            .doOnError(this::handleError)
            .doOnComplete(handler::onComplete);
    }

    @Override
    public void start() {
        deviceRegistry.addListener(listener);
        // onActive runs only if a collectable session already exists when start is called.
        if (!findCollectableDevices().isEmpty()) {
            handler.onActive();
        }
    }

    @Override
    public void stop() {
        // Disposing first stops in-flight background collections before the state they update is
        // cleared.
        subscriptions.clear();
        lastSeenMillis.clear();
        ignoredIds.clear();
        deviceRegistry.removeListener(listener);
    }

    private Collection<HostedDevice> findCollectableDevices() {
        return deviceRegistry.allSessions().stream()
            .filter(PeldevikStatsCollector::isPeldevikController)
            .filter(PeldevikStatsCollector::isCollectableType)
            .collect(Collectors.toList());
    }

    private Completable buildCollection(HostedDevice device) {
        // Only the category is checked, and a wrong one throws IllegalArgumentException. Types
        // other than PeldevikBoost take the general path.
        Preconditions.checkArgument(device.getCategory() == DeviceCategory.PeldevikController);

        // PeldevikBoost uses the boost statistics request, while Peldevik and BlackPeldevik use the
        // general one. Both feed the same snapshot update.
        if (device.getPhysicalDevice().getType() == PhysicalDeviceType.PeldevikBoost) {
            // doAfterTerminate records the time after success or error alike, so a failed read
            // also postpones the next expiry refresh.
            return deviceRegistry.getConfig()
                .batteryFor(device)
                .readStatus2()
                .doOnSuccess(s -> recordBoostStats(device, (EnergyStatistic) s))
                .doAfterTerminate(() -> markBoostStart(device))
                .ignoreElement();
        }

        return deviceRegistry.getConfig()
            .commandsFor(device)
            .readSettings()
            .doOnSuccess(s -> recordStats(device, (EnergyStatistic) s))
            .doAfterTerminate(() -> markStart(device))
            .ignoreElement();
    }

    private void collectStats(HostedDevice device) {
        // Fire-and-forget: the disposable is kept so that stop can dispose it, errors are logged
        // and swallowed, and the handler is never notified.
        subscriptions.add(buildCollection(device)
            .doOnError(PeldevikStatsCollector::logFailures)
            .doOnComplete(PeldevikStatsCollector::logSuccess)
            .onErrorComplete()
            .subscribe()
        );
    }

    private void handleError(Throwable throwable) {
        handler.onFailure();
    }

    private static boolean isPeldevikController(HostedDevice device) {
        return device.getCategory() == DeviceCategory.PeldevikController;
    }

    private static boolean isCollectableType(HostedDevice device) {
        return device.getPhysicalDevice().getType() == PhysicalDeviceType.Peldevik ||
            device.getPhysicalDevice().getType() == PhysicalDeviceType.BlackPeldevik ||
            device.getPhysicalDevice().getType() == PhysicalDeviceType.PeldevikBoost;
    }

    private void recordStats(HostedDevice device, EnergyStatistic stats) {
        updateSnapshot(device, stats);
    }

    private void markStart(HostedDevice device) {
        if (!ignoredIds.contains(device.getLogicalId())) {
            lastSeenMillis.put(device.getLogicalId(), SystemClock.elapsedRealtime());
        }
    }

    private static void logFailures(Throwable throwable) {
        final Collection<Throwable> errors;
        if (throwable instanceof CompositeException) {
            errors = ((CompositeException) throwable).getExceptions();
        } else {
            errors = Collections.singleton(throwable);
        }

        if (errors.size() > 1) {
            Timber.tag("peldevik_stat").w("Caught multiple failures: %d", errors.size());
        }

        for (Throwable error : errors) {
            // Expected device and I/O errors are logged by message only, and any other error is
            // logged with its stack trace.
            if (error instanceof TimeoutException ||
                error instanceof NotConnectedException ||
                error instanceof GeneralDeviceException ||
                error instanceof IOException
            ) {
                Timber.tag("peldevik_stat").e("Failed to collect peldevik stats (instantly): %s", error.getMessage());
            } else {
                Timber.tag("peldevik_stat").e(error, "Failed to collect peldevik stats (instantly)");
            }
        }
    }

    private static void logSuccess() {
        Timber.tag("peldevik_stat").i("Succeeded to collect peldevik stats (instantly)");
    }

    private void updateSnapshot(Device device, EnergyStatistic absoluteStats) {
        String controllerId = device.getLogicalId();
        Optional<EnergySnapshot> latestSnapshot = snapshotStore.findController(controllerId);

        final EnergyStats stats;
        if (latestSnapshot.isPresent()) {
            Timber.tag("peldevik_stat").v("[%s] Collected absolute stats: %s", controllerId, absoluteStats);
            Timber.tag("peldevik_stat").v("[%s] Latest snapshot: %s", controllerId, latestSnapshot.get());

            // With a snapshot of 1000 consumed at timestamp 5000 and new totals of 1250 at 9000,
            // this gives consumed = 250.
            long consumedEnergy = absoluteStats.getConsumedTotalEnergy() - latestSnapshot.get().getConsumedEnergy();
            long generatedEnergy = absoluteStats.getGeneratedTotalEnergy() - latestSnapshot.get().getGeneratedEnergy();

            // A total lower than the snapshot, such as a counter reset, is clamped to 0 rather
            // than stored as negative.
            if (consumedEnergy < 0) consumedEnergy = 0;
            if (generatedEnergy < 0) generatedEnergy = 0;

            // Adding 1 keeps intervals from sharing an endpoint; the example gives first = 5001
            // and last = 9000.
            long firstTimestamp = latestSnapshot.get().getTimestamp() + 1;
            long lastTimestamp = absoluteStats.getTimestamp();

            Timber.tag("peldevik_stat")
                .v("[%s] Collected stats: consumed=%dWh generated=%dWh duration=%dms",
                    controllerId, consumedEnergy, generatedEnergy, lastTimestamp - firstTimestamp);

            stats = EnergyStats.builder()
                .controllerId(controllerId)
                .consumedEnergy(consumedEnergy)
                .generatedEnergy(generatedEnergy)
                .firstTimestamp(firstTimestamp)
                .lastTimestamp(lastTimestamp)
                .build();
        } else {
            Timber.tag("peldevik_stat").v("[%s] Collected first absolute stats: %s", controllerId, absoluteStats);

            // The first sample has no baseline, so both energies are 0 and both timestamps equal
            // the sample time.
            stats = EnergyStats.builder()
                .controllerId(controllerId)
                .consumedEnergy(0)
                .generatedEnergy(0)
                .firstTimestamp(absoluteStats.getTimestamp())
                .lastTimestamp(absoluteStats.getTimestamp())
                .build();
        }

        // The stats must be computed before the snapshot below is overwritten, because afterwards
        // the deltas would be taken against the new totals.
        snapshotStore.updateEnergyStats(controllerId, stats);

        EnergySnapshot snapshot = EnergySnapshot.builder()
            .controllerId(controllerId)
            .timestamp(absoluteStats.getTimestamp())
            .generatedEnergy(absoluteStats.getGeneratedTotalEnergy())
            .consumedEnergy(absoluteStats.getConsumedTotalEnergy())
            .build();
        snapshotStore.updateEnergySnapshot(controllerId, snapshot);
    }

    /**
     * Does the same as recordStats.
     */
    private void recordBoostStats(HostedDevice device, EnergyStatistic absoluteStats) {
        updateSnapshot(device, absoluteStats);
    }

    private void markBoostStart(HostedDevice device) {
        // Does the same as markStart.
        if (!ignoredIds.contains(device.getLogicalId())) {
            lastSeenMillis.put(device.getLogicalId(), SystemClock.elapsedRealtime());
        }
    }
}
