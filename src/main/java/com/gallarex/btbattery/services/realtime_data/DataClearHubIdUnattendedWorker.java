/*
 * Sends a cleared hub ID to the server as a WorkManager job that reports success, retry or
 * failure. createWork reads a ClearHubIdInput from the job's input data, checks that the future
 * from appBootstrap has finished, then defers the send until subscription. sendClearedHubId runs
 * DetachHubUseCase, logs the outcome and turns any error into a result through shouldRetry.
 * ClearHubIdInput converts between work Data and typed fields, so the scheduling side should build
 * the input with toWorkData.
 */
package com.gallarex.btbattery.services.realtime_data;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.gallarex.btbattery.network.DeviceTypeCodes;
import com.gallarex.btbattery.services.PollingController;

import api.errors.ClientErrorException;

import app.usecase.DetachHubUseCase;

import device.PhysicalDeviceType;

import java.util.Optional;

import app.hub.HubRemoteId;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import model.DataPollResult;

import javax.inject.Provider;

import timber.log.Timber;

public final class DataClearHubIdUnattendedWorker extends RxWorker {
    private final PollingController appBootstrap;
    private final Provider hubClearApiProvider;

    public DataClearHubIdUnattendedWorker(PollingController appBootstrap,
            Provider hubClearApiProvider, Context context, WorkerParameters params) {
        super(context, params);
        this.appBootstrap = appBootstrap;
        this.hubClearApiProvider = hubClearApiProvider;
    }

    /**
     * Wraps the Completable from DetachHubUseCase.execute so that completion becomes
     * Result.success. No error reaches WorkManager here: onErrorReturn maps each error to retry or
     * failure after it has been logged.
     */
    private SingleSource sendClearedHubId(ClearHubIdInput args) {
        Timber.tag("worker-cleared-hub-id")
                .i("Starting sending cleared hub ID for remote ID %d...",
                        args.getRemoteId().getValue());
        var requestParams = new DetachHubUseCase.DetachHubRequest(
                args.getRemoteId(), args.getTimestamp(), args.getHubId());
        // A use case instance is taken from the provider on each call. The cast assumes the
        // provider yields a DetachHubUseCase and fails with ClassCastException otherwise.
        return ((DetachHubUseCase) hubClearApiProvider.get())
                .execute(requestParams)
                .toSingle(ListenableWorker.Result::success)
                .doOnSuccess(response -> logSendSuccess(args, response))
                .doOnError(error -> logSendFailure(args, error))
                .onErrorReturn(error -> toResult(error));
    }

    /**
     * Only a ClientErrorException with status exactly 400 stops retries. For example, a 404
     * ClientErrorException returns true and the job retries, and a timeout or IOException also
     * retries, while a 400 returns false and the job ends as failure.
     */
    private boolean shouldRetry(Throwable err) {
        if (!(err instanceof ClientErrorException))
            return true;
        if (((ClientErrorException) err).getStatusCode() != 400)
            return true;
        // It's possibly that baseline report is missing, no need to retry
        Timber.tag("worker-cleared-hub-id")
                .w("No retrying due to possible absence of any baseline report");
        return false;
    }

    private static void logSendSuccess(ClearHubIdInput args, ListenableWorker.Result response) {
        Timber.tag("worker-cleared-hub-id")
                .i("Finished sending cleared hub ID for remote ID %d",
                        args.getRemoteId().getValue());
    }

    private static void logSendFailure(ClearHubIdInput args, Throwable err) {
        Timber.tag("worker-cleared-hub-id")
                .e(err,
                        "Failed to send cleared hub ID for remote ID %d: %s",
                        args.getRemoteId().getValue(),
                        err.getMessage());
    }

    private ListenableWorker.Result toResult(Throwable err) {
        if (shouldRetry(err))
            return ListenableWorker.Result.retry();
        return ListenableWorker.Result.failure();
    }

    @Override
    public Single createWork() {
        Timber.tag("worker-cleared-hub-id").i("Preparing doing work...");
        // Missing or invalid input ends the job as failure rather than retry, because the same
        // input data would fail again on every attempt.
        var args = ClearHubIdInput.fromWorkData(getInputData());
        if (!args.isPresent()) {
            Timber.tag("worker-cleared-hub-id")
                    .e("Failed to extract input data: %s", getInputData());
            return Single.just(ListenableWorker.Result.failure());
        }

        // If the future is not done yet, the job asks WorkManager to retry later instead of
        // blocking until it completes.
        if (!appBootstrap.getFuture().isDone()) {
            Timber.tag("worker-cleared-hub-id")
                    .i("Application bootstrap is not completed yet, schedule retry");
            return Single.just(ListenableWorker.Result.retry());
        }
        // Deferring means the log line, request building and provider lookup happen only when
        // WorkManager subscribes, not while createWork runs.
        return Single.defer(
                () -> sendClearedHubId(args.get()));
    }

    public static final class ClearHubIdInput {
        private final DataPollResult remoteId;
        private final PhysicalDeviceType deviceType;
        private final long timestamp;
        private final HubRemoteId hubId;

        /**
         * remoteId, deviceType and hubId are rejected when null. The primitive timestamp is not
         * checked here, so zero is accepted by the constructor even though fromWorkData treats it
         * as absent.
         */
        public ClearHubIdInput(
                DataPollResult remoteId, PhysicalDeviceType deviceType, long timestamp,
                HubRemoteId hubId) {
            if (remoteId == null) {
                throw new NullPointerException("remoteId is marked non-null but is null");
            }
            if (deviceType == null) {
                throw new NullPointerException("deviceType is marked non-null but is null");
            }
            if (hubId == null) {
                throw new NullPointerException("hubId is marked non-null but is null");
            }
            this.remoteId = remoteId;
            this.deviceType = deviceType;
            this.timestamp = timestamp;
            this.hubId = hubId;
        }

        /**
         * Returns empty when any key is absent or holds its sentinel: remote_id 0, physical_type
         * Integer.MIN_VALUE, timestamp 0 or a null hub_id. So an input with remoteId value 0 or
         * timestamp 0 cannot survive a round trip.
         */
        public static Optional<ClearHubIdInput> fromWorkData(
                androidx.work.Data inputData) {
            int remoteValue = inputData.getInt("remote_id", 0);
            if (remoteValue == 0)
                return Optional.empty();
            // Integer.MIN_VALUE marks a missing device type
            int deviceTypeCode = inputData.getInt("physical_type", Integer.MIN_VALUE);
            if (deviceTypeCode == Integer.MIN_VALUE)
                return Optional.empty();
            long timestamp = inputData.getLong("timestamp", 0);
            if (timestamp == 0)
                return Optional.empty();
            String hubId = inputData.getString("hub_id");
            if (hubId == null)
                return Optional.empty();
            // A type code that is present but unknown to DeviceTypeCodes is handled differently
            // from a missing one. Instead of returning empty, it throws IllegalArgumentException
            // out of fromWorkData and therefore out of createWork.
            return Optional.of(
                    new ClearHubIdInput(DataPollResult.of(remoteValue),
                            DeviceTypeCodes.fromCode(deviceTypeCode)
                                    .orElseThrow(
                                            () -> unknownDeviceTypeError(deviceTypeCode)),
                            timestamp, HubRemoteId.of(hubId)));
        }

        private static IllegalArgumentException unknownDeviceTypeError(int deviceTypeCode) {
            return new IllegalArgumentException("Unknown value:" + deviceTypeCode);
        }

        public HubRemoteId getHubId() {
            return this.hubId;
        }

        public DataPollResult getRemoteId() {
            return this.remoteId;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        /**
         * Produces exactly the four keys that fromWorkData reads, so the worker's input should be
         * built here.
         */
        public androidx.work.Data toWorkData() {
            var builder = new androidx.work.Data.Builder();
            builder.putInt("remote_id", this.remoteId.getValue());
            // When the device type has no code, Integer.MIN_VALUE is written. fromWorkData reads
            // that as a missing type, so such an input comes back as empty and the job fails.
            builder.putInt("physical_type",
                    DeviceTypeCodes.toCode(this.deviceType)
                            .orElse(Integer.MIN_VALUE));
            builder.putLong("timestamp", this.timestamp);
            builder.putString("hub_id", this.hubId.getId());
            return builder.build();
        }
    }
}
