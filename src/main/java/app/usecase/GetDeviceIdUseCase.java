/*
 * Requests a remote id for a local physical device and records it in a DataStore under the
 * caller's association id. fetchDeviceId sends the device's address, name and resolved type to
 * api.createDevice. It maps failures through errorMapper and turns the response id into a
 * DataPollResult. It logs the outcome per address and, on success only, writes the id via
 * updateRemoteId. The result is a Single that emits the same id it stored.
 */
package app.usecase;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceIdResponse;
import com.gallarex.btbattery.network.DeviceInfoRequest;
import com.gallarex.btbattery.network.DeviceTypeResolver;

import core.SingleUseCase;

import device.PhysicalDevice;

import java.util.Objects;

import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import logging.Logger2;

import model.AssociationId;
import model.DataPollResult;
import remote.DataStore;

import org.jetbrains.annotations.NotNull;

import io.reactivex.SingleSource;
import io.reactivex.Single;
import io.reactivex.Scheduler;

/**
 * Use case for getting device ID
 *
 */
@AllArgsConstructor
public class GetDeviceIdUseCase extends SingleUseCase<DataPollResult, GetDeviceIdUseCase.GetDeviceIdParams> {

    private static final String LOG_TAG = "use-case-get-device-id";

    private final DeviceApi api;
    private final DataStore deviceIdStore;
    private final Function<Throwable, Throwable> errorMapper;
    private final Scheduler scheduler;
    private final DeviceTypeResolver idResolver;

    @Override
    protected @NotNull Single<DataPollResult> run(@NotNull GetDeviceIdParams in) {
        return fetchDeviceId(in);
    }

    @NotNull
    protected Single<DataPollResult> fetchDeviceId(@NotNull GetDeviceIdParams in) {
        String address = in.getDevice().deviceAddress();
        // A null address throws NullPointerException directly from fetchDeviceId while the Single
        // is being assembled. It is not delivered as an error signal, so no logging or error
        // mapping happens.
        Objects.requireNonNull(address);
        // The createDevice call is built immediately, while subscribeOn only decides the thread on
        // which that Single is subscribed. Storage is the last doOnSuccess, so it runs after the
        // success log. It never runs when the request or the id mapping fails.
        return api.createDevice(DeviceInfoRequest.builder()
                .address(address)
                .type(idResolver.resolveDeviceType(in.getDevice()))
                .name(in.getDevice().getName())
                .build())
                .onErrorResumeNext(this::errorToSingle)
                .map(DeviceIdResponse::getId)
                .map(DataPollResult::of)
                .doOnSuccess(id -> logIdReceived(address, id))
                .doOnError(err -> logIdError(address, err))
                .subscribeOn(scheduler)
                .doOnSuccess(id -> storeDeviceId(in, id));
    }

    /**
     * Generic so the same helper can stand in for any Single element type at this resume point.
     */
    private <T> SingleSource<T> errorToSingle(@NotNull Throwable e) {
        return Single.error(errorMapper.apply(e));
    }

    private static void logIdReceived(String address, @NotNull DataPollResult id) {
        Logger2.forTag(LOG_TAG).debug("[%s] Device ID %s is received", address, id);
    }

    private static void logIdError(String address, @NotNull Throwable e) {
        Logger2.forTag(LOG_TAG).error(e, "[%s] Failed to get remote device ID", address);
    }

    /**
     * Keys the stored remote id by the association id, not by the device address, so two
     * associations for one address keep separate ids.
     */
    private void storeDeviceId(@NotNull GetDeviceIdParams in, @NotNull DataPollResult id) {
        deviceIdStore.updateRemoteId(in.getAssociationId(), id);
    }

    /**
     * Represents params for getting of device ID use case
     *
     */
    @Value
    public static class GetDeviceIdParams {

        @NonNull AssociationId associationId;
        @NonNull PhysicalDevice device;
    }

}
