/*
 * Runs one background send pass for a single physical device that must already have a remote entry
 * in DataStore. createWork defers to prepareWork, which checks the input and the bootstrap state.
 * It then wraps the pass in Single.using, so a per-device worker lock is looked up on subscription
 * and its callback runs after the pass ends or is disposed. While the lock is held, doWork loads
 * the entry, gets a poll result (fetched, reused, or refreshed along with the device address) and
 * executes the send use case. Errors become retry for a constrained request, or otherwise failure
 * after a DeviceActions disconnect.
 */
package com.gallarex.btbattery.services.realtime_data;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.gallarex.btbattery.services.PollingController;

import device.DeviceIdentifier;
import device.PhysicalDevice;

import api.errors.ClientErrorException;
import api.errors.NetworkException;

import io.reactivex.functions.Consumer;

import javax.inject.Provider;

import java.util.Objects;
import java.util.Optional;

import java.util.concurrent.Callable;

import logging.Logger2;

import io.reactivex.CompletableSource;
import io.reactivex.SingleSource;
import io.reactivex.Single;

import model.DataPollResult;
import remote.DataStore;
import remote.DeviceEntry;

import app.usecase.GetDeviceIdUseCase;
import app.usecase.SendDeviceDataUseCase;
import app.usecase.UpdateAddressUseCase;

public final class DataSendingWorker extends RxWorker {
    private final PollingController appBootstrap;
    /**
     * Raw providers whose get() is called on use and cast: sendSource to GetDeviceIdUseCase,
     * pushSource to UpdateAddressUseCase, sendRequestSource to SendDeviceDataUseCase.
     */
    private final Provider sendSource;
    private final Provider pushSource;
    private final Provider sendRequestSource;
    private final DataStore deviceStore;
    private final DeviceSyncListener statusStore;
    private final DeviceActions remoteSender;

    private final DeviceLookup workerLocks;

    public DataSendingWorker(PollingController appBootstrap,
                             Provider sendSource,
                             Provider pushSource,
                             Provider sendRequestSource,
                             DataStore deviceStore,
                             DeviceSyncListener statusStore,
                             DeviceActions remoteSender,
                             DeviceLookup workerLocks,
                             Context context,
                             WorkerParameters workerParams) {
        super(context, workerParams);
        this.appBootstrap = appBootstrap;
        this.sendSource = sendSource;
        this.pushSource = pushSource;
        this.sendRequestSource = sendRequestSource;
        this.deviceStore = deviceStore;
        this.statusStore = statusStore;
        this.remoteSender = remoteSender;
        this.workerLocks = workerLocks;
    }

    static void onLockAcquired(DeviceRequest request, DeviceLookup.Callback callback) {
        logLockAcquired(request, callback);
    }

    static void onLockReleased(DeviceRequest request, DeviceLookup.Callback callback) {
        logLockReleased(request, callback);
    }

    /**
     * Runs SendDeviceDataUseCase with the association id, the device type and the poll result as
     * remote id; its completion makes the pass succeed.
     */
    private CompletableSource buildSendRequest(DeviceEntry deviceData, DataPollResult value) {
        SendDeviceDataUseCase.InParams sendParams = SendDeviceDataUseCase.InParams.builder()
                .associationId(deviceData.associationId())
                .deviceType(deviceData.device().type())
                .remoteId(value)
                .build();
        return ((SendDeviceDataUseCase) sendRequestSource.get()).execute(sendParams);
    }

    /**
     * The Result argument is not read; this is reached only on the unconstrained failure path.
     */
    private void finishDeviceSync(PhysicalDevice device, ListenableWorker.Result result) {
        remoteSender.onDisconnect(device);
    }

    /**
     * A constrained request retries with no side effect; otherwise DeviceActions.onDisconnect runs
     * just before failure is emitted.
     */
    private Single resolveWorkResult(DeviceRequest request, PhysicalDevice deviceData) {
        if (request.isConstrained()) {
            return Single.just(ListenableWorker.Result.retry());
        }

        return Single.just(ListenableWorker.Result.failure())
                .doOnSuccess(result -> finishDeviceSync(deviceData, (ListenableWorker.Result) result));
    }

    /**
     * The error is not inspected, since doWork has already logged it; the device comes from the
     * entry rather than from a repository lookup.
     */
    private SingleSource recoverFromError(DeviceRequest request, DeviceEntry deviceData, Throwable ignored) {
        return resolveWorkResult(request, deviceData.device());
    }

    private static void logWorkCancelled(DeviceRequest device) {
        Logger2.tag("data_send_worker")
                .warn("[%s] Work is cancelled", device.getDevice());
    }

    private static void logSendFailure(DeviceRequest device, Throwable error) {
        Logger2.tag("data_send_worker").error(
                error,
                "[%s] Failed to push physical device: %s",
                device.getDevice(),
                error.getMessage()
        );
    }

    private SingleSource sendDeviceData2(DeviceEntry deviceData) {
        Single dataIdPhase;
        // There are three cases. With no poll result, one is fetched. With a result and a synced
        // address, the result is reused. With a result but an unsynced address,
        // UpdateAddressUseCase sends the stored result with the current address, and its output is
        // what gets sent.
        if (deviceData.pollResult() == null) {
            GetDeviceIdUseCase.GetDeviceIdParams pullParams = new GetDeviceIdUseCase.GetDeviceIdParams(
                    deviceData.associationId(),
                    deviceData.device()
            );
            dataIdPhase = ((GetDeviceIdUseCase) sendSource.get()).execute(pullParams);
        } else if (deviceData.isAddressSynced()) {
            dataIdPhase = Single.just(deviceData.pollResult());
        } else {
            // requireNonNull throws for a missing address. Because this runs inside the
            // Single.defer of sendDeviceData, the exception becomes an error of the pass: it skips
            // onSendFailure but is still logged and recovered in doWork.
            UpdateAddressUseCase.UpdateAddressRequest updateRequest = new UpdateAddressUseCase.UpdateAddressRequest(
                    deviceData.associationId(),
                    deviceData.pollResult(),
                    Objects.requireNonNull(deviceData.device().deviceAddress())
            );
            dataIdPhase = ((UpdateAddressUseCase) pushSource.get()).execute(updateRequest);
        }

        // Success only marks the device synced. Errors from any stage above go through
        // reportFailure and then propagate to doWork.
        return dataIdPhase.flatMapCompletable(result -> buildSendRequest(deviceData, (DataPollResult) result))
                .doOnError(throwable -> onSendFailure(deviceData, (Throwable) throwable))
                .doOnComplete(() -> markDeviceConnected(deviceData))
                .toSingle(ListenableWorker.Result::success);
    }

    private void onSendFailure(DeviceEntry deviceData, Throwable throwable) {
        reportFailure(throwable, deviceData.device().identifier());
    }

    private void markDeviceConnected(DeviceEntry deviceData) {
        setDeviceStatus(deviceData.device().identifier(), true);
    }

    private Single sendDeviceData(DeviceEntry deviceData) {
        // Deferral moves the branch choice and any exception thrown while building the chain to
        // subscription time, where they become Single errors.
        return Single.defer(() -> sendDeviceData2(deviceData));
    }

    private SingleSource doWork(DeviceRequest request) {
        Logger2.tag("data_send_worker").info("[%s] Starting doing work...", request.getDevice());

        // Sending never registers an entry; without one the pass fails permanently, whatever the
        // constrained flag says.
        Optional<DeviceEntry> entryRecord = deviceStore.findEntry(request.getDevice());

        if (entryRecord.isEmpty()) {
            Logger2.tag("data_send_worker").error(
                    "Physical device '%s' does not have remote association",
                    request.getDevice()
            );
            return Single.just(ListenableWorker.Result.failure());
        }

        DeviceEntry deviceEntry = entryRecord.get();

        Logger2.tag("data_send_worker").info(
                "[%s] Working on device %s",
                request.getDevice(),
                deviceEntry.device().deviceAddress()
        );

        // Errors are logged and then replaced by retry or failure. doOnDispose logs only when the
        // subscription is disposed before a result arrives.
        return sendDeviceData(deviceEntry)
                .doOnSuccess(result -> logWorkFinished(request, (ListenableWorker.Result) result))
                .doOnError(error -> logSendFailure(request, (Throwable) error))
                .doOnDispose(() -> logWorkCancelled(request))
                .onErrorResumeNext(error -> recoverFromError(request, deviceEntry, (Throwable) error));
    }

    private static void logWorkFinished(DeviceRequest request, ListenableWorker.Result result) {
        Logger2.tag("data_send_worker").info(
                "[%s] Finished doing work with result: %s",
                request.getDevice(),
                result
        );
    }

    private Single doWorkForDevice(DeviceRequest request) {
        return Single.defer(() -> doWork(request));
    }

    private static void runIfPresent(DeviceRequest request,
                                     Optional<DeviceLookup.Callback> lock) {
        lock.ifPresent(callback -> logLockReleased(request, callback));
    }

    private SingleSource doWorkIfPresent(DeviceRequest request, Optional<DeviceLookup.Callback> lock) {
        if (lock.isEmpty()) {
            // When no lock is available, the pass is reported as failure rather than being skipped
            // as success.
            return Single.just(ListenableWorker.Result.failure());
        }

        return doWorkForDevice(request);
    }

    private static void logLockReleased(DeviceRequest deviceLookup,
                                        DeviceLookup.Callback callback) {
        Logger2.tag("data_send_worker")
                .debug("[%s] Releasing worker lock '%s'", deviceLookup.getDevice(), callback);
        // Running the callback is the release itself; it is called only from the Single.using
        // disposer, through runIfPresent.
        callback.run();
    }

    private Optional<DeviceLookup.Callback> tryAcquireLock(DeviceRequest lookup) {
        // The returned Optional is the Single.using resource, passed first to doWorkIfPresent and
        // later to runIfPresent.
        Optional<DeviceLookup.Callback> lock = workerLocks.findOptional(lookup.getDevice());
        lock.ifPresentOrElse(
                callback -> onLockAcquired(lookup, callback),
                () -> logLockNotAcquired(lookup)
        );
        return lock;
    }

    private static void logLockNotAcquired(DeviceRequest lookup) {
        Logger2.tag("data_send_worker")
                .debug("[%s] Failed to acquire a worker lock", lookup.getDevice());
    }

    private static void logLockAcquired(DeviceRequest lookup, DeviceLookup.Callback callback) {
        Logger2.tag("data_send_worker")
                .debug("[%s] Acquired worker lock '%s'", lookup.getDevice(), callback);
    }

    // Only network and client errors change the device status; others are ignored
    private void reportFailure(Throwable throwable, DeviceIdentifier identifier) {
        // For example, a TimeoutException from a use case leaves the stored sync status as it was,
        // while a ClientErrorException stores true.
        if (!(throwable instanceof NetworkException)) {
            if (throwable instanceof ClientErrorException) {
                setDeviceStatus(identifier, true);
            }

            return;
        }
        setDeviceStatus(identifier, false);
    }

    private void setDeviceStatus(DeviceIdentifier identifier, boolean connected) {
        statusStore.setDeviceSynced(identifier, connected);
    }

    private Single prepareWork() {
        Logger2.tag("data_send_worker").info("Preparing doing work...");

        Optional<DeviceRequest> data = DeviceRequest.fromData(getInputData());
        if (data.isEmpty()) {
            Logger2.tag(
                    "data_send_worker").error(
                    "Failed to extract input data: %s",
                    getInputData()
            );
            return Single.just(ListenableWorker.Result.failure());
        }

        // Only isDone is checked, without blocking. A future that failed or was cancelled also
        // counts as done, so the pass proceeds in those cases.
        if (!appBootstrap.getFuture().isDone()) {
            Logger2.tag("data_send_worker").info("Application bootstrap is not completed yet, schedule retry");
            return Single.just(ListenableWorker.Result.retry());
        }

        DeviceRequest request = data.get();

        if (request.isConstrained()) {
            Logger2.tag("data_send_worker").info("[%s] Using constrained behavior", request.getDevice());
        } else {
            Logger2.tag("data_send_worker").info("[%s] Using unrestricted behavior", request.getDevice());
        }

        // The worker lock is taken before the work starts and released when it ends
        Callable<Optional<DeviceLookup.Callback>> lockPhase = () -> tryAcquireLock(request);
        Consumer disposePhase = callbackOptional -> runIfPresent(
                request,
                (Optional) callbackOptional
        );
        // The lock lookup happens at subscription. With eager set to false, the Result reaches the
        // subscriber before the lock callback runs.
        return Single.using(
                lockPhase,
                callbackOptional -> doWorkIfPresent(request, (Optional) callbackOptional),
                disposePhase,
                false
        );
    }

    @Override
    public Single createWork() {
        // Deferring makes the input and bootstrap checks run on each subscription rather than at
        // assembly.
        return Single.defer(this::prepareWork);
    }

    /**
     * Representation of the device for this worker and corresponding constrained state
     */
    public static final class DeviceRequest {

        private static final String ARG_DEVICE_ID = "physical_device_id";

        private static final String ARG_CONSTRAINED = "is_constrained";

        private final DeviceIdentifier device;

        private final boolean constrained;

        public DeviceRequest(DeviceIdentifier device, boolean constrained) {
            this.device = device;
            this.constrained = constrained;
        }

        public DeviceRequest(PhysicalDevice physicalDevice, boolean constrained) {
            this(physicalDevice.identifier(), constrained);
        }

        /**
         * A missing id and a stored 0 both read as 0, and either gives an empty result, which
         * prepareWork treats as permanent failure.
         */
        public static Optional<DeviceRequest> fromData(Data inputData) {
            long deviceId = inputData.getLong(ARG_DEVICE_ID, 0L);

            if (deviceId == 0L) {
                return Optional.empty();
            }

            // A missing flag defaults to constrained; for example, Data with only id 7 gives a
            // request that retries on error.
            boolean constrained = inputData.getBoolean(ARG_CONSTRAINED, true);
            return Optional.of(new DeviceRequest(DeviceIdentifier.of(deviceId), constrained));
        }

        public DeviceIdentifier getDevice() {
            return device;
        }

        public boolean isConstrained() {
            return constrained;
        }

        public Data toData() {
            // Writes the same keys fromData reads, and they match those of the receiving worker's
            // request class.
            return new Data.Builder()
                    .putLong(ARG_DEVICE_ID, device.getValue())
                    .putBoolean(ARG_CONSTRAINED, constrained)
                    .build();
        }
    }
}
