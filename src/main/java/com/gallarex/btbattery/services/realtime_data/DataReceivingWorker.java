/*
 * Runs one background receive-and-poll pass for a single physical device, which is named in the
 * worker's input data. createWork defers to prepareWork, which checks the input and the bootstrap
 * state. It then wraps the pass in Single.using, so a per-device worker lock is looked up on
 * subscription and its callback runs after the pass ends or is disposed. While the lock is held,
 * doWork resolves the physical device, finds or registers its DataStore entry, may flush pending
 * data through DeviceActions, gets a poll result and runs the poll use case. Any error in that
 * chain becomes retry for a constrained request and failure otherwise.
 */
package com.gallarex.btbattery.services.realtime_data;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.gallarex.btbattery.services.PollingController;

import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDevice;

import api.errors.ClientErrorException;
import api.errors.NetworkException;

import io.reactivex.functions.Consumer;

import javax.inject.Provider;

import java.util.Optional;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import logging.Logger2;

import app.device.attributes.Store;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.SingleSource;
import io.reactivex.Single;

import model.DataPollResult;
import remote.DataStore;
import remote.DeviceEntry;
import model.RemoteDevice;

import app.usecase.GetDeviceIdUseCase;
import app.usecase.GetDevicesUseCase;
import app.usecase.PollDeviceDataUseCase;

public final class DataReceivingWorker extends RxWorker {
    /**
     * Only isDone of its future is read, once per pass, to decide whether to run now or retry.
     */
    private final PollingController appBootstrap;
    private final DeviceRepository deviceRepository;
    private final DataStore deviceStore;
    /**
     * Queried by association id; a hit makes processDevice open a DeviceActions session before
     * polling.
     */
    private final Store pendingDataGate;
    private final DeviceActions remoteSender;
    /**
     * Raw providers whose get() is called each time a use case is needed and cast on use:
     * readSource to GetDevicesUseCase, sendSource to GetDeviceIdUseCase, pushSource to
     * PollDeviceDataUseCase.
     */
    private final Provider readSource;
    private final Provider sendSource;
    private final Provider pushSource;
    private final DeviceSyncListener connectionStatus;
    /**
     * Hands out per-device lock callbacks; a callback is run when the pass ends, which the logs
     * describe as releasing the lock.
     */
    private final DeviceLookup workerLocks;

    public DataReceivingWorker(PollingController appBootstrap,
                               DeviceRepository deviceRepository,
                               DataStore deviceStore,
                               Store pendingDataGate,
                               DeviceActions remoteSender,
                               Provider readSource,
                               Provider sendSource,
                               Provider pushSource,
                               DeviceSyncListener connectionStatus,
                               DeviceLookup workerLocks,
                               Context context,
                               WorkerParameters workerParams) {
        super(context, workerParams);
        this.appBootstrap = appBootstrap;
        this.deviceRepository = deviceRepository;
        this.deviceStore = deviceStore;
        this.pendingDataGate = pendingDataGate;
        this.remoteSender = remoteSender;
        this.readSource = readSource;
        this.sendSource = sendSource;
        this.pushSource = pushSource;
        this.connectionStatus = connectionStatus;
        this.workerLocks = workerLocks;
    }

    @Override
    public Single createWork() {
        // Deferring makes the input and bootstrap checks run on each subscription rather than when
        // the Single is built.
        return Single.defer(this::prepareWork);
    }

    private Single prepareWork() {
        Logger2.tag("data_poll_worker").info("Preparing doing work...");

        // Input is parsed before the bootstrap check, so malformed input fails permanently even
        // while the app is still starting.
        Optional<DeviceRequest> data = DeviceRequest.fromData(getInputData());
        if (data.isEmpty()) {
            Logger2.tag("data_poll_worker")
                    .error("Failed to extract input data: %s", getInputData());
            return Single.just(ListenableWorker.Result.failure());
        }

        // This only polls isDone and never blocks on the future. Per the Future contract, a future
        // that completed exceptionally or was cancelled also counts as done, so the pass proceeds
        // in those cases too.
        if (!appBootstrap.getFuture().isDone()) {
            Logger2.tag("data_poll_worker").info("Application bootstrap is not completed yet, schedule retry");
            return Single.just(ListenableWorker.Result.retry());
        }

        DeviceRequest request = data.get();

        if (request.isConstrained()) {
            Logger2.tag("data_poll_worker").info("[%s] Using constrained behavior", request.getDevice());
        } else {
            Logger2.tag("data_poll_worker").info("[%s] Using unrestricted behavior", request.getDevice());
        }

        // The worker lock is taken before the work starts and released when it ends
        Callable<Optional<DeviceLookup.Callback>> lockPhase = () -> tryAcquireLock(request);
        // Runs after the pass terminates or is disposed; with an empty Optional it does nothing,
        // so only an acquired lock is ever released.
        Consumer disposePhase = callbackOptional -> runIfPresent(
                request,
                (Optional) callbackOptional
        );
        // The lock lookup happens at subscription. With eager set to false, the Result reaches the
        // subscriber before the disposer runs the lock callback.
        return Single.using(
                lockPhase,
                callbackOptional -> doWorkIfPresent(request, (Optional) callbackOptional),
                disposePhase,
                false
        );
    }

    private SingleSource doWorkIfPresent(DeviceRequest request, Optional<DeviceLookup.Callback> lock) {
        // When no lock is available, the pass is skipped and reported as success, so WorkManager
        // neither retries nor records a failure.
        if (lock.isEmpty()) {
            return Single.just(ListenableWorker.Result.success());
        }
        return doWorkForDevice(request);
    }

    private static void runIfPresent(DeviceRequest request,
                                     Optional<DeviceLookup.Callback> lock) {
        lock.ifPresent(callback -> logLockReleased(request, callback));
    }

    /**
     * Running the callback is the release itself; it is called only from the Single.using
     * disposer, through runIfPresent.
     */
    static void logLockReleased(DeviceRequest request, DeviceLookup.Callback callback) {
        Logger2.tag("data_poll_worker")
                .debug("[%s] Releasing worker lock '%s'", request.getDevice(), callback);
        callback.run();
    }

    private Optional<DeviceLookup.Callback> tryAcquireLock(DeviceRequest request) {
        // The same Optional becomes the Single.using resource, passed first to doWorkIfPresent and
        // later to the disposer.
        Optional<DeviceLookup.Callback> lock = workerLocks.findAlternate(request.getDevice());
        lock.ifPresentOrElse(
                callback -> onLockAcquired(request, callback),
                () -> logLockNotAcquired(request)
        );
        return lock;
    }

    private static void logLockNotAcquired(DeviceRequest request) {
        Logger2.tag("data_poll_worker")
                .debug("[%s] Failed to acquire a worker lock", request.getDevice());
    }

    static void onLockAcquired(DeviceRequest request, DeviceLookup.Callback callback) {
        logLockAcquired(request, callback);
    }

    private static void logLockAcquired(DeviceRequest request, DeviceLookup.Callback callback) {
        Logger2.tag("data_poll_worker")
                .debug("[%s] Acquired worker lock '%s'", request.getDevice(), callback);
    }

    /**
     * The Result argument is not read; this is reached only on the unconstrained failure path.
     */
    private void finishDeviceSync(PhysicalDevice device, ListenableWorker.Result result) {
        remoteSender.onStateChanged(device);
    }

    /**
     * Picks the outcome after an error. A constrained request retries with no side effect. An
     * unconstrained one fails, and DeviceActions.onStateChanged runs for the device just before
     * the failure is emitted.
     */
    private Single resolveWorkResult(DeviceRequest request, PhysicalDevice device) {
        if (request.isConstrained()) {
            return Single.just(ListenableWorker.Result.retry());
        }

        return Single.just(ListenableWorker.Result.failure())
                .doOnSuccess(result -> finishDeviceSync(device, (ListenableWorker.Result) result));
    }

    /**
     * The error is not inspected here; doWork has already logged it, and the inner stages may have
     * passed it to reportFailure.
     */
    private SingleSource recoverFromError(DeviceRequest request, PhysicalDevice device, Throwable ignored) {
        return resolveWorkResult(request, device);
    }

    private SingleSource doWork(DeviceRequest request) {
        Logger2.tag("data_poll_worker").info("[%s] Starting doing work...", request.getDevice());

        // This runs inside the Single.defer of doWorkForDevice, so an unknown device surfaces as
        // an error of that Single. That happens before the onErrorResumeNext below is attached, so
        // the error is not turned into retry or failure, although the lock is still released.
        PhysicalDevice device = ((Optional<PhysicalDevice>) deviceRepository.findParent(request.getDevice()))
                .orElseThrow(() -> unknownDeviceError(request));

        // doOnError logs the error before onErrorResumeNext replaces it with a Result. doOnDispose
        // logs only when the subscription is disposed before a result arrives.
        return pollDevice(device, request)
                .doOnSuccess(result -> logWorkFinished(request, (ListenableWorker.Result) result))
                .doOnError(error -> logPollFailure(request, (Throwable) error))
                .doOnDispose(() -> logWorkCancelled(request))
                .onErrorResumeNext(error -> recoverFromError(request, device, (Throwable) error));
    }

    private static IllegalStateException unknownDeviceError(DeviceRequest request) {
        return new IllegalStateException(
                "Unknown physical device: " + request.getDevice()
        );
    }

    private Single doWorkForDevice(DeviceRequest request) {
        return Single.defer(() -> doWork(request));
    }

    private static void logWorkCancelled(DeviceRequest request) {
        Logger2.tag("data_poll_worker")
                .warn("[%s] Work is cancelled", request.getDevice());
    }

    private static void logWorkFinished(DeviceRequest request, ListenableWorker.Result result) {
        Logger2.tag("data_poll_worker").info(
                "[%s] Finished doing work with result: %s",
                request.getDevice(),
                result
        );
    }

    private static void logPollFailure(DeviceRequest device, Throwable error) {
        Logger2.tag("data_poll_worker").error(
                error,
                "[%s] Failed to poll physical device: %s",
                device.getDevice(),
                error.getMessage()
        );
    }

    private Single pollDevice(PhysicalDevice device, DeviceRequest request) {
        // Deferred so the DataStore lookup in fetchDeviceData happens at subscription time rather
        // than during assembly.
        return Single.defer(() -> fetchDeviceData(request, device));
    }

    private SingleSource fetchDeviceData(DeviceRequest request, PhysicalDevice device) {
        Single source;
        // An existing entry skips the remote device lookup entirely; without one,
        // fetchDataIdOrRegister creates and persists a new entry first.
        Optional<DeviceEntry> dataRecord = deviceStore.findEntry(request.getDevice());

        if (dataRecord.isPresent()) {
            source = Single.just(dataRecord.get());
        } else {
            source = fetchDataIdOrRegister(device);
        }

        return source
                .flatMap(deviceEntry -> processDevice(request, device, (DeviceEntry) deviceEntry));
    }

    private void onPollFailure(PhysicalDevice device, Throwable throwable) {
        reportFailure(throwable, device.identifier());
    }

    private SingleSource processDevice(DeviceRequest request,
                              PhysicalDevice device,
                              DeviceEntry deviceEntry) {

        Logger2.tag("data_poll_worker").info(
                "[%s] Working on device %s",
                request.getDevice(),
                deviceEntry.device().deviceAddress()
        );

        deviceEntry.device().deviceAddress();
        Completable transferResult;
        // Pending data is flushed first. Because andThen is used below, an error here ends the
        // pass before any poll result is fetched or polled.
        if (pendingDataGate.contains(deviceEntry.associationId())) {
            Logger2.tag("data_poll_worker")
                    .info("[%s] Pending data still exists, attempt to send immediately", request.getDevice());
            transferResult = remoteSender.openSession(deviceEntry.device())
                    .doOnError(throwable -> logPollException(request, (Throwable) throwable))
                    .doOnComplete(() -> logPendingSent(request));
        } else {
            transferResult = Completable.complete();
        }

        Single dataIdPhase;
        // A stored poll result is reused as is; a null one is fetched with GetDeviceIdUseCase
        // using the association id and device.
        if (deviceEntry.pollResult() == null) {
            GetDeviceIdUseCase.GetDeviceIdParams pullParams = new GetDeviceIdUseCase.GetDeviceIdParams(
                    deviceEntry.associationId(),
                    deviceEntry.device()
            );
            dataIdPhase = ((GetDeviceIdUseCase) sendSource.get()).execute(pullParams);
        } else {
            dataIdPhase = Single.just(deviceEntry.pollResult());
        }

        // On error, reportFailure updates the sync status and then the polling record is saved as
        // unsuccessful. On completion, the device is marked synced, DeviceActions.onConnect runs,
        // and a successful polling record is saved, in that order. Errors still propagate to the
        // recovery in doWork.
        return transferResult.andThen(dataIdPhase)
                .flatMapCompletable(result -> buildSendRequest(deviceEntry, (DataPollResult) result))
                .doOnError(throwable -> onReceiveFailure(device, (Throwable) throwable))
                .doOnComplete(() -> markDeviceConnected(deviceEntry))
                .doOnComplete(() -> saveDeviceRecord(deviceEntry))
                .doOnComplete(() -> markLastSuccess(request))
                .doOnError(throwable -> markLastFailure(request, (Throwable) throwable))
                .toSingle(ListenableWorker.Result::success);
    }

    private static void logPendingSent(DeviceRequest device) {
        Logger2.tag("data_poll_worker")
                .info("[%s] Pending data is sent, resume receiving", device.getDevice());
    }

    private static void logPollException(DeviceRequest request, Throwable error) {
        // Only timeouts and cancellations are logged here; every error, these included, is logged
        // again by logPollFailure in doWork.
        if (error instanceof TimeoutException) {
            Logger2.tag("data_poll_worker")
                    .warn("[%s] Timeout on sending pending data, schedule retry", request.getDevice());
        } else if (error instanceof CancellationException) {
            Logger2.tag("data_poll_worker")
                    .warn("[%s] Sending pending data is cancelled, schedule retry", request.getDevice());
        }
    }

    private void markLastFailure(DeviceRequest device, Throwable ignored) {
        // Stores the current wall-clock time with an unsuccessful flag for this device.
        deviceStore.updatePolling(device.getDevice(), System.currentTimeMillis(), false);
    }

    private void markLastSuccess(DeviceRequest device) {
        deviceStore.updatePolling(device.getDevice(), System.currentTimeMillis(), true);
    }

    private void saveDeviceRecord(DeviceEntry deviceEntry) {
        remoteSender.onConnect(deviceEntry.device());
    }

    private void markDeviceConnected(DeviceEntry deviceEntry) {
        setDeviceStatus(deviceEntry.device().identifier(), true);
    }

    private void onReceiveFailure(PhysicalDevice device, Throwable throwable) {
        reportFailure(throwable, device.identifier());
    }

    /**
     * Runs PollDeviceDataUseCase rather than only building a request; its Completable completing
     * is what makes the pass succeed.
     */
    private CompletableSource buildSendRequest(DeviceEntry data, DataPollResult value) {
        PollDeviceDataUseCase.InParams sendParams = PollDeviceDataUseCase.InParams.builder()
                .associationId(data.associationId())
                .device(data.device())
                .remoteId(value)
                .build();
        return ((PollDeviceDataUseCase) pushSource.get()).execute(sendParams);
    }

    private DeviceEntry createDataRecord(PhysicalDevice physicalDevice,
                                         RemoteDevice remoteDevice) {
        // Persists a new entry linking the remote device id to the physical identifier and returns
        // it for immediate polling.
        return deviceStore.createEntry(remoteDevice.id(), physicalDevice.identifier());
    }

    private static Optional firstOrEmpty(List list) {
        // After the hasSingleItem filter the list holds exactly one element, so this Optional is
        // never empty in that chain.
        return list.stream().findFirst();
    }

    private Single fetchDataIdOrRegister(PhysicalDevice device) {
        GetDevicesUseCase.GetDevicesParams params = GetDevicesUseCase.GetDevicesParams.of(device);
        // Registration needs exactly one remote device. With zero or two items, the first filter
        // empties the Maybe and toSingle emits NoSuchElementException. reportFailure ignores that
        // error, and doWork then returns retry for a constrained request or failure otherwise; no
        // entry is created.
        return ((GetDevicesUseCase) readSource.get()).execute(params)
                .filter(list -> hasSingleItem((List) list))
                .map(list -> firstOrEmpty((List) list))
                .filter(optional -> ((Optional) optional).isPresent())
                .map(optional -> ((Optional) optional).get())
                .map(datum -> createDataRecord(device, (RemoteDevice) datum))
                .toSingle()
                .doOnError(receivedThrowable -> onPollFailure(device, (Throwable) receivedThrowable));
    }

    private static boolean hasSingleItem(List list) {
        return list.size() == 1;
    }

    // Only network and client errors change the device status; others are ignored
    private void reportFailure(Throwable throwable, DeviceIdentifier identifier) {
        // For example, the NoSuchElementException from a failed registration leaves the sync
        // status untouched, while a NetworkException stores false.
        if (!(throwable instanceof NetworkException)) {
            if (throwable instanceof ClientErrorException) {
                setDeviceStatus(identifier, true);
            }

            return;
        }
        setDeviceStatus(identifier, false);
    }

    private void setDeviceStatus(DeviceIdentifier identifier, boolean connected) {
        connectionStatus.setDeviceSynced(identifier, connected);
    }

    /**
     * Moves the device id and constrained flag between WorkManager Data and the worker. Its keys
     * match those of DataSendingWorker.DeviceRequest, so the same Data parses for either worker.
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

        public static Optional<DeviceRequest> fromData(Data inputData) {
            // A missing id and a stored 0 both read as 0 here, so neither can start a pass.
            long deviceId = inputData.getLong(ARG_DEVICE_ID, 0L);

            if (deviceId == 0L) {
                return Optional.empty();
            }

            // A missing flag defaults to constrained, so errors lead to retry. For example, Data
            // holding only id 42 yields a request for DeviceIdentifier.of(42) with constrained set
            // to true.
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
            // Writes the same two keys fromData reads, so toData followed by fromData keeps the
            // constrained flag.
            return new Data.Builder()
                    .putLong(ARG_DEVICE_ID, device.getValue())
                    .putBoolean(ARG_CONSTRAINED, constrained)
                    .build();
        }
    }
}
