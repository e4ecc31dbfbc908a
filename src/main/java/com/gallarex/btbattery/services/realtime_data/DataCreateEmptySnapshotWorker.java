/*
 * Stores an empty, partial snapshot for one physical device as a synchronous WorkManager job.
 * doWork reads a DeviceIdInput from the input data and waits, through retry, for the future from
 * appBootstrap to finish. It then looks up the device's DeviceEntry, saves a HistoricalData
 * stamped with the current time and the entry's association ID to snapshotRepository, and notifies
 * associationTracker with the entry's device. The payload is a Mergeable that holds nothing.
 */
package com.gallarex.btbattery.services.realtime_data;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallarex.btbattery.services.PollingController;

import device.DeviceIdentifier;
import device.PhysicalDevice;

import java.util.Optional;

import remote.DataStore;
import remote.DeviceEntry;

import app.device.attributes.HistoricalData;
import app.device.attributes.Mergeable;
import app.device.attributes.RecordVisitor;
import app.device.attributes.Store;

import timber.log.Timber;

public final class DataCreateEmptySnapshotWorker extends Worker {
    private final PollingController appBootstrap;
    private final DataStore physicalDeviceRepository;
    private final Store snapshotRepository;
    private final DeviceCallbacks associationTracker;

    public DataCreateEmptySnapshotWorker(PollingController appBootstrap,
            DataStore physicalDeviceRepository,
            Store snapshotRepository,
            DeviceCallbacks associationTracker, Context context,
            WorkerParameters params) {
        super(context, params);
        this.appBootstrap = appBootstrap;
        this.physicalDeviceRepository = physicalDeviceRepository;
        this.snapshotRepository = snapshotRepository;
        this.associationTracker = associationTracker;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Timber.tag("data_empty_worker").i("Starting doing work...");
        Optional<DeviceIdInput> rawArgs = DeviceIdInput
                .fromWorkData(getInputData());
        // Input that cannot be parsed ends as failure, since retrying would read the same data.
        if (!rawArgs.isPresent()) {
            Timber.tag("data_empty_worker")
                    .e("Failed to extract input data: %s", getInputData());
            return ListenableWorker.Result.failure();
        }
        DeviceIdInput args = rawArgs.get();

        Timber.tag("data_empty_worker")
                .i("[%s] Starting doing work...", args.getDeviceId());

        // The bootstrap check comes after input parsing, so bad input fails at once even before
        // the future completes.
        if (!appBootstrap.getFuture().isDone()) {
            Timber.tag("data_empty_worker")
                    .i("Application bootstrap is not completed yet, schedule retry");
            return ListenableWorker.Result.retry();
        }

        Optional<DeviceEntry> device = physicalDeviceRepository
                .findEntry(args.getDeviceId());
        // A device without an entry fails permanently. No retry is scheduled for an association
        // that may be created later.
        if (!device.isPresent()) {
            Timber.tag("data_empty_worker")
                    .e("Physical device '%s' does not have remote association",
                            args.getDeviceId());
            return ListenableWorker.Result.failure();
        }

        // isPartial is set to true and the payload is empty. The snapshot records only the
        // association ID and the time of this run, taken from System.currentTimeMillis().
        var snapshot = HistoricalData.builder()
                .uniqueId(device.get().associationId())
                .timestamp(System.currentTimeMillis())
                .isPartial(true)
                .data(new NoOpSnapshotListener())
                .build();
        snapshotRepository.save(snapshot);
        // associationTracker is notified only after save has returned, and it receives the device
        // from the looked-up entry, not the identifier from the input.
        associationTracker.onUpdate(device.get().device());

        Timber.tag("data_empty_worker")
                .i("[%s] Finished doing work", args.getDeviceId());
        return ListenableWorker.Result.success();
    }

    public static final class DeviceIdInput {
        private final DeviceIdentifier deviceId;

        public DeviceIdInput(PhysicalDevice device) {
            this(device.identifier());
        }

        public DeviceIdInput(DeviceIdentifier deviceId) {
            this.deviceId = deviceId;
        }

        public static Optional<DeviceIdInput> fromWorkData(
                androidx.work.Data data) {
            long deviceId = data.getLong("physical_device_id", 0);
            // An ID of 0 doubles as the missing-key default, so a device whose identifier value is
            // 0 always yields empty.
            if (deviceId == 0)
                return Optional.empty();
            return Optional.of(
                    new DeviceIdInput(DeviceIdentifier.of(deviceId)));
        }

        public DeviceIdentifier getDeviceId() {
            return this.deviceId;
        }

        public androidx.work.Data toWorkData() {
            return new androidx.work.Data.Builder()
                    .putLong("physical_device_id", this.deviceId.getValue())
                    .build();
        }
    }

    // Empty payload for a snapshot that carries no data
    private final static class NoOpSnapshotListener implements Mergeable {
        /**
         * Visits no records, so a visitor sees an empty payload.
         */
        @Override
        public void accept(RecordVisitor visitor) {
        }

        /**
         * Ignores the other payload, so merging into this one keeps it empty.
         */
        @Override
        public void merge(Mergeable other) {
        }
    }
}
