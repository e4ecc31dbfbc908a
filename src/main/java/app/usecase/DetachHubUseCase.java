/*
 * Asks the device API to detach one device from a hub for a given user and reports the outcome as
 * a Completable. A DetachHubRequest supplies the device's remote id, the hub and the user id;
 * buildUseCase casts its argument to that type and defers the API call until subscription. API
 * errors are passed through errorMapper, both outcomes are logged, and completion is delivered on
 * the injected scheduler.
 */
package app.usecase;

import app.hub.HubRemoteId;

import com.gallarex.btbattery.network.DeviceApi;

import domain.CompletableUseCase;

import java.util.function.Function;

import model.DataPollResult;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;

import timber.log.Timber;

/**
 * Detach hub request
 *
 */
public final class DetachHubUseCase extends CompletableUseCase {

    private final DeviceApi api;
    private final Function errorMapper;
    private final Scheduler scheduler;

    public DetachHubUseCase(DeviceApi api, Function errorMapper, Scheduler scheduler) {
        this.api = api;
        this.errorMapper = errorMapper;
        this.scheduler = scheduler;
    }

    /**
     * Wraps the mapped throwable in a failed Completable, so errorMapper must return a Throwable
     * or the cast fails.
     */
    private CompletableSource mapError(Throwable t) {
        return Completable.error((Throwable) errorMapper.apply(t));
    }

    private static void logSuccess(DetachHubRequest params) {
        Timber.tag("uc-detach-hub-id")
                .i("Detach from hub '%s' is succeeded for device: '%d'",
                        params.getHub().getId(), params.getRemoteId().getValue());
    }

    private static void logFailure(DetachHubRequest params, Throwable t) {
        Timber.tag("uc-detach-hub-id")
                .e(t, "Failed to update data for '%d'", params.getRemoteId().getValue());
    }

    /**
     * doOnError sits after onErrorResumeNext, so logFailure sees the mapped error rather than the
     * raw API one.
     */
    private CompletableSource detachHub(DetachHubRequest params) {
        return api.detachDevice(params.getRemoteId().getValue(), params.getHub().getId(), params.getUserId())
                .onErrorResumeNext(t -> mapError((Throwable) t))
                .doOnComplete(() -> logSuccess(params))
                .doOnError(t -> logFailure(params, (Throwable) t))
                .observeOn(scheduler);
    }

    @Override
    protected Completable buildUseCase(Object o) {
        return buildDetach((DetachHubRequest) o);
    }

    protected Completable buildDetach(DetachHubRequest params) {
        // defer makes each subscription call detachHub afresh, so a retried subscription sends a
        // new request.
        return Completable.defer(() -> detachHub(params));
    }

    public static final class DetachHubRequest {
        private final DataPollResult remoteId;
        private final long userId;
        private final HubRemoteId hub;

        /**
         * Device and hub are required; userId is a primitive long and cannot be null.
         */
        public DetachHubRequest(DataPollResult aDevice, long userId, HubRemoteId hub) {
            if (aDevice == null) {
                throw new NullPointerException("remoteId is marked non-null but is null");
            }
            if (hub == null) {
                throw new NullPointerException("hubId is marked non-null but is null");
            }
            this.remoteId = aDevice;
            this.userId = userId;
            this.hub = hub;
        }

        public HubRemoteId getHub() {
            return hub;
        }

        public DataPollResult getRemoteId() {
            return remoteId;
        }

        public long getUserId() {
            return userId;
        }
    }
}
