/*
 * Polls a remote device's data and hands the result, as a typed attribute record, to the realtime
 * transfer listener. pollDevice first asks the listener for a transfer progress value for the
 * device. If one is present, it fetches only data changed since that timestamp and reports newer
 * data through onTransferStart. Otherwise it fetches the full data set and reports it through
 * onTransferEnd. Network failures pass through errorMapper. The overall Completable is deferred,
 * subscribed on the scheduler, and logs completion or failure with the device address and remote
 * id.
 */
package app.usecase;

import com.gallarex.btbattery.network.AttributeWriter;
import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceChangeData;
import com.gallarex.btbattery.network.DeviceData;
import com.gallarex.btbattery.services.realtime_data.DeviceTransferListener;

import core.CompletableUseCase;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.OptionalLong;

import java.util.Map;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import logging.Logger2;

import model.AssociationId;
import model.DataPollResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.reactivex.Completable;
import io.reactivex.SingleSource;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.Mergeable;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;

/**
 * Use case for polling device data
 *
 */
@AllArgsConstructor
public final class PollDeviceDataUseCase extends CompletableUseCase<PollDeviceDataUseCase.InParams> {

    private static final String LOG_TAG = "uc-poll-data";

    private final DeviceApi api;
    private final DeviceTransferListener realtimeService;
    private final Function<Throwable, Throwable> errorMapper;
    private final Scheduler scheduler;

    @Override
    protected @NotNull Completable run(@NotNull InParams in) {
        return buildCompletable(in);
    }

    protected @NotNull Completable buildCompletable(@NotNull InParams in) {
        // defer means the listener is queried when the Completable is subscribed, not when it is
        // built, so each subscription picks the branch from the listener's current state. That
        // query runs on the scheduler thread.
        return Completable.defer(() -> pollDevice(in))
                .subscribeOn(scheduler)
                .doOnComplete(() -> logPoll(in))
                .doOnError(e -> logPollError(in, e));
    }

    private Completable pollDevice(@NotNull InParams in) {
        // The listener's value decides the branch. A present value is used as the lower time bound
        // for the change query, and an empty value means a full fetch.
        OptionalLong optionalTimestamp = realtimeService.getTransferProgress(in.getDevice());
        if (optionalTimestamp.isPresent()) {
            long timestamp = optionalTimestamp.getAsLong();

            // The store step runs in doOnSuccess, before ignoreElement drops the value. A store
            // that throws therefore fails the Completable. cache keeps one shared result per built
            // chain.
            return api.fetchChangedData(in.getRemoteId().getValue(), timestamp)
                    .onErrorResumeNext(this::errorToCompletable)
                    .subscribeOn(scheduler)
                    .doOnSuccess(data -> handleTimedPoll(in, timestamp, data))
                    .cache()
                    .ignoreElement();
        }

        // This branch uses observeOn rather than subscribeOn, so only the success handling and
        // downstream signals move to the scheduler thread.
        return api.getDeviceData(in.getRemoteId().getValue())
                .onErrorResumeNext(this::errorToSingle)
                .observeOn(scheduler)
                .doOnSuccess(data -> handlePollResponse(in, data))
                .cache()
                .ignoreElement();
    }

    /**
     * Returns the mapped error for the full-fetch branch, so the caller sees errorMapper's result
     * instead of the raw failure.
     */
    private MaybeSource<DeviceData> errorToSingle(@NotNull Throwable error) {
        return Maybe.error(errorMapper.apply(error));
    }

    /**
     * Returns the mapped error for the change-fetch branch as an error Single.
     */
    private SingleSource<DeviceChangeData> errorToCompletable(@NotNull Throwable error) {
        return Single.error(errorMapper.apply(error));
    }

    private void handleTimedPoll(@NotNull InParams in, long timestamp, @NotNull DeviceChangeData data) {
        storeNewerData(in.getAssociationId(), in.getDevice(), data, timestamp);
    }

    private void handlePollResponse(@NotNull InParams in, @NotNull DeviceData data) {
        storeResponse(in.getAssociationId(), in.getDevice(), data);
    }

    private static void logPoll(@NotNull InParams in) {
        Logger2.forTag(LOG_TAG).info("[%s] Data is polled for device: '%s'",
                in.getDevice().deviceAddress(), in.getRemoteId());
    }

    private static void logPollError(@NotNull InParams in, @NotNull Throwable e) {
        Logger2.forTag(LOG_TAG).error(e, "[%s] Failed to poll data for '%s'",
                in.getDevice().deviceAddress(), in.getRemoteId());
    }

    /**
     * Builds a record class by device type. Peldevik and BlackPeldevik share PeldevikAttributes,
     * and any other type throws IllegalStateException, failing the Completable. The record is
     * filled only when values are non-null and non-empty; otherwise it is returned unfilled.
     */
    private static Mergeable createHistoricalData(@NotNull PhysicalDeviceType deviceType,
                                                  @Nullable Map<String, ?> values) {

        Mergeable result;
        switch (deviceType) {
            case ValbeVex:
                result = new SmartBatAttributes();
                break;
            case SmartLiBms:
                result = new SmartLiAttributes();
                break;
            case Peldevik:
            case BlackPeldevik:
                result = new PeldevikAttributes();
                break;
            case PeldevikBoost:
                result = new ExtendedRecord();
                break;
            case Voltmeter:
                result = new VoltmeterAttributes();
                break;
            case SmartSwitcher:
                result = new SwitcherAttributes();
                break;
            case ZalrevelPir:
                result = new PirRecord();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + deviceType);
        }

        if (values != null && !values.isEmpty()) {
            result.accept(new AttributeWriter(values));
        }
        return result;
    }

    /**
     * Only strictly newer data is forwarded. For example, a known timestamp of 1000 with a
     * response timestamp of 1000 or 900 returns without calling the listener, while 1001 is passed
     * on.
     */
    private void storeNewerData(@NotNull AssociationId associationId,
                                @NotNull PhysicalDevice device,
                                @NotNull DeviceChangeData changeData,
                                long timestamp) {

        long newTimestamp = changeData.getTimestamp();
        if (newTimestamp <= timestamp) {
            return;
        }

        // The record type follows the local device's type. The timestamp forwarded is the one from
        // the response, not the query bound.
        realtimeService.onTransferStart(associationId, device,
                createHistoricalData(device.type(), changeData.getData()), changeData.getTimestamp());
    }

    /**
     * Full fetches are always forwarded with no timestamp comparison, carrying the server's
     * timestamp.
     */
    private void storeResponse(@NotNull AssociationId associationId,
                               @NotNull PhysicalDevice device,
                               @NotNull DeviceData data) {
        realtimeService.onTransferEnd(associationId, device,
                createHistoricalData(device.type(), data.getData()), data.getTimestamp());
    }

    /**
     * Represents params for polling of device data use case
     *
     */
    @Builder
    @Getter(AccessLevel.NONE)
    public static final class InParams {

        @NonNull private final AssociationId associationId;
        @NonNull private final DataPollResult remoteId;
        @NonNull private final PhysicalDevice device;

        @NotNull
        public AssociationId getAssociationId() {
            return this.associationId;
        }

        @NonNull
        public PhysicalDevice getDevice() {
            return this.device;
        }

        @NotNull
        public DataPollResult getRemoteId() {
            return this.remoteId;
        }
    }

}
