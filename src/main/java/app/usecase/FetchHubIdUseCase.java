/*
 * Registers a hub with the remote API and returns the id the server assigns to it. fetchHubId
 * defers building the request from the name, model and identifier in HubIdParams until
 * subscription. It passes the request to api.createHub and keeps only the response id. Failures
 * are mapped through the injected errorMapper and then logged. The whole chain is subscribed on
 * the injected scheduler.
 */
package app.usecase;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.HubIdRequest;
import com.gallarex.btbattery.network.HubResponse;

import core.SingleUseCase;

import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;

import io.reactivex.SingleSource;
import io.reactivex.Single;
import io.reactivex.Scheduler;

/**
 * Use case for getting hub ID from device
 *
 */
@AllArgsConstructor
public class FetchHubIdUseCase  extends SingleUseCase<String, FetchHubIdUseCase.HubIdParams> {

    private static final String LOG_TAG = "use-case-fetch-hub-id";

    private final DeviceApi api;
    private final Function<Throwable, Throwable> errorMapper;
    private final Scheduler scheduler;

    @Override
    protected @NotNull Single<String> run(@NotNull HubIdParams in) {
        return fetchHubId(in);
    }

    @NotNull
    protected Single<String> fetchHubId(@NotNull HubIdParams in) {
        // Because of defer, the request object is built per subscription, on the scheduler thread
        // selected by subscribeOn. Each subscription therefore sends its own createHub call.
        // onErrorResumeNext comes after map, so failures from either createHub or reading the id
        // are mapped before doOnError logs them.
        return Single.defer(() -> buildRequest(in))
                .flatMap(api::createHub)
                .map(HubResponse::getId)
                .onErrorResumeNext(this::errorToSingle)
                .doOnSuccess(FetchHubIdUseCase::logHubIdReceived)
                .doOnError(FetchHubIdUseCase::logHubIdError)
                .subscribeOn(scheduler);
    }

    private SingleSource<String> errorToSingle(@NotNull Throwable e) {
        return Single.error(errorMapper.apply(e));
    }

    /**
     * All three fields are non-null by HubIdParams' Lombok checks, so the builder always receives
     * present values.
     */
    private static SingleSource<HubIdRequest> buildRequest(@NotNull HubIdParams in) {
        return Single.just(HubIdRequest.builder()
                .name(in.getName())
                .model(in.getModel())
                .identifier(in.getIdentifier())
                .build());
    }

    /**
     * The message does not include the id value itself, only that one was received.
     */
    private static void logHubIdReceived(@NotNull String hubId) {
        Logger2.forTag(LOG_TAG).info("The Hub ID is received successfully for the current device");
    }

    private static void logHubIdError(@NotNull Throwable e) {
        Logger2.forTag(LOG_TAG).error(e, "Failed to fetch Hub ID");
    }

    @Value
    public static class HubIdParams {

        @NonNull String name;
        @NonNull String model;
        @NonNull String identifier;
    }

}
