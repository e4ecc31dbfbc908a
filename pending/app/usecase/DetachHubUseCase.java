package app.usecase;

import app.hub.HubRemoteId;

import com.gallarex.btbattery.network.DeviceApi;

import domain.CompletableUseCase;

import java.util.function.Function;

import model.DataPollResult;

import oc.b_2;
import oc.f_2;
import oc.z_2;

import zf.a_2;

/**
 * Detach hub request
 *
 */
public final class DetachHubUseCase extends CompletableUseCase {

    /**
     * Sends one detach request for a device and a hub on behalf of the given user.
     */
    private final DeviceApi api;
    private final Function errorMapper;
    private final z_2 scheduler;

    public DetachHubUseCase(DeviceApi api, Function errorMapper, z_2 scheduler) {
        this.api = api;
        this.errorMapper = errorMapper;
        this.scheduler = scheduler;
    }

    private f_2 mapError(Throwable t) {
        return b_2.w((Throwable) errorMapper.apply(t));
    }

    /**
     * %d needs an integral value, so getRemoteId().getValue() must be an integer type or
     * formatting throws.
     */
    private static void logSuccess(DetachHubRequest params) {
        a_2.j("uc-detach-hub-id")
                .h("Detach from hub '%s' is succeeded for device: '%d'",
                        params.getHub().getRemoteId(), params.getRemoteId().getValue());
    }

    private static void logFailure(DetachHubRequest params, Throwable t) {
        a_2.j("uc-detach-hub-id")
                .c(t, "Failed to update data for '%d'", params.getRemoteId().getValue());
    }

    /**
     * The device id, the hub remote id and the user id are passed to detachDevice in that order.
     */
    private f_2 detachHub(DetachHubRequest params) {
        return api.detachDevice(params.getRemoteId().getValue(), params.getHub().getRemoteId(), params.getUserId())
                .F(t -> mapError((Throwable) t))
                .q(() -> logSuccess(params))
                .s(t -> logFailure(params, (Throwable) t))
                .C(scheduler);
    }

    @Override
    protected b_2 buildUseCase(Object o) {
        return buildDetach((DetachHubRequest) o);
    }

    protected b_2 buildDetach(DetachHubRequest params) {
        // detachHub is handed over as a supplier and is not called here.
        return b_2.n(() -> detachHub(params));
    }

    public static final class DetachHubRequest {
        private final DataPollResult remoteId;
        private final long userId;
        private final HubRemoteId hub;

        /**
         * Device and hub are required. userId is a primitive, so any value, including 0, is
         * accepted.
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
