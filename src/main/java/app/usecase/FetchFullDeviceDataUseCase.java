/*
 * Fetches the full data set of one remote device and converts it into a typed attribute record
 * plus an optional hub id. execute calls the API with the request's remote id, replaces any
 * failure with the injected errorMapper's result, and maps the response through createDeviceData.
 * createDeviceData picks a Mergeable implementation by device type and fills it from the raw
 * attribute map. It also reads the "hub_id" entry from the same map. Errors are logged with the
 * requested id. Results are delivered on the injected scheduler.
 */
package app.usecase;

import com.gallarex.btbattery.network.AttributeWriter;
import com.gallarex.btbattery.network.DeviceApi;

import core.ObservableUseCase;

import device.PhysicalDeviceType;

import java.util.Map;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import model.DataPollResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.Mergeable;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;

import logging.Logger2;

@AllArgsConstructor
public final class FetchFullDeviceDataUseCase extends ObservableUseCase<FetchFullDeviceDataUseCase.DeviceData,
        FetchFullDeviceDataUseCase.DeviceRequest> {

    private static final String LOG_TAG = "uc-fetch-full-data";

    private final DeviceApi api;
    private final Function<Throwable, Throwable> errorMapper;
    private final Scheduler scheduler;

    /**
     * The API call is made as soon as execute runs, and the request is subscribed on the caller's
     * thread. observeOn only moves the mapped result and any error downstream onto the scheduler.
     * doOnError sits after map, so it logs both API failures (already mapped) and the
     * IllegalStateException thrown for an unsupported device type.
     */
    public @NotNull Observable<DeviceData> execute(@NotNull DeviceRequest in) {
        return api.getDeviceData(in.getId().getValue())
                .toObservable()
                .onErrorResumeNext(this::errorToSingle)
                .map(data -> createDeviceData(in, data))
                .doOnError(e -> logFetchError(in, e))
                .observeOn(scheduler);
    }

    /**
     * Wraps the mapped throwable in an error Observable, so subscribers see the errorMapper's
     * translation instead of the raw network error.
     */
    private ObservableSource<? extends com.gallarex.btbattery.network.DeviceData> errorToSingle(
            @NotNull Throwable error) {
        return Observable.error(errorMapper.apply(error));
    }

    /**
     * The poll result keeps the id returned by the server, not the one in the request. The
     * timestamp is copied unchanged from the response.
     */
    private DeviceData createDeviceData(@NotNull DeviceRequest in,
                                        @NotNull com.gallarex.btbattery.network.DeviceData data) {
        return DeviceData.of(DataPollResult.of(data.getId()), data.getTimestamp(),
                createHistoricalData(in.getDeviceType(), data.getData()), extractHubId(data.getData()));
    }

    private static void logFetchError(@NotNull DeviceRequest in, @NotNull Throwable e) {
        Logger2.forTag(LOG_TAG).error(e, "Failed to fetch full device data: %s", in.getId());
    }

    /**
     * The switch covers seven device-type cases; Peldevik and BlackPeldevik share
     * PeldevikAttributes. Any other type throws IllegalStateException, which surfaces as an error
     * of the Observable because this runs inside map. The record is always filled, even from an
     * empty map.
     */
    private Mergeable createHistoricalData(@NotNull PhysicalDeviceType deviceType, @NotNull Map<String, ?> data) {
        Mergeable result;
        switch (deviceType) {
            case PeldevikBoost:
                result = new ExtendedRecord();
                break;

            case Peldevik:
            case BlackPeldevik:
                result = new PeldevikAttributes();
                break;

            case Voltmeter:
                result = new VoltmeterAttributes();
                break;

            case SmartSwitcher:
                result = new SwitcherAttributes();
                break;

            case ValbeVex:
                result = new SmartBatAttributes();
                break;

            case SmartLiBms:
                result = new SmartLiAttributes();
                break;

            case ZalrevelPir:
                result = new PirRecord();
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + deviceType);
        }
        // AttributeWriter wraps the raw map and is handed to the record, which reads its fields
        // from it.
        result.accept(new AttributeWriter(data));
        return result;
    }

    /**
     * Returns the "hub_id" value only when it is a String. A missing key, a null value or a null
     * or empty map yields null. For example, a value of 42 (an Integer) logs the class name and
     * returns null.
     */
    @Nullable
    private String extractHubId(@Nullable Map<String, ?> data) {
        if (data != null && !data.isEmpty() && data.containsKey("hub_id")) {
            Object hubId = data.get("hub_id");
            if (hubId != null) {
                if (hubId instanceof String) {
                    return (String) hubId;
                }
                Logger2.forTag(LOG_TAG).warn("Hub id requires string: %s", hubId.getClass());
            }
        }
        return null;
    }

    /**
     * Immutable result built via DeviceData.of. id, timestamp and historicalData come from the
     * response, and hubId may be null.
     */
    @Value(staticConstructor = "of")
    public static class DeviceData {

        @NonNull DataPollResult id;
        long timestamp;
        @NonNull Mergeable historicalData;
        @Nullable String hubId;
    }

    /**
     * Input for execute: the remote id that selects the device on the server, and its type, which
     * chooses the attribute record class.
     */
    @Value(staticConstructor = "of")
    public static class DeviceRequest {

        @NonNull DataPollResult id;
        @NonNull PhysicalDeviceType deviceType;
    }
}
