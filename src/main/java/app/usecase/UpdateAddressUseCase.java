/*
 * Sends a new address for a remote device to the device API, turns the id in the response into a
 * DataPollResult, and then marks the request's association as enabled in the DataStore. The
 * request value carries the association, remote device id and address, all required. API errors
 * are mapped by errorMapper and logged, and the id is delivered on the injected scheduler.
 */
package app.usecase;

import com.gallarex.btbattery.network.DeviceAddressRequest;
import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceIdResponse;

import domain.SingleUseCase;

import java.util.function.Function;

import model.AssociationId;
import model.DataPollResult;
import remote.DataStore;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.Scheduler;

import timber.log.Timber;

@lombok.RequiredArgsConstructor
public class UpdateAddressUseCase extends SingleUseCase {

    private final DeviceApi api;
    private final DataStore deviceRepository;
    private final Function errorMapper;
    private final Scheduler scheduler;

    private static void logSuccess(UpdateAddressRequest params, DataPollResult deviceId) {
        Timber.tag("use-case-update-address").d(
                "[%s] Device address %s is updated", params.getAddress(), deviceId);
    }

    private static void logFailure(UpdateAddressRequest params, Throwable t) {
        Timber.tag("use-case-update-address")
                .e(t, "[%s] Failed to update device address", params.getAddress());
    }

    private SingleSource mapError(Throwable t) {
        return Single.error((Throwable) errorMapper.apply(t));
    }

    /**
     * Sets the association's enabled flag to true in the DataStore; it runs only after a
     * successful update.
     */
    private void markAddressUpdated(UpdateAddressRequest params, DataPollResult deviceId) {
        deviceRepository.setEnabled(params.getAssociationId(), true);
    }

    /**
     * The response id must be an Integer, or the cast throws ClassCastException.
     * markAddressUpdated is chained after observeOn(scheduler), while both log steps are chained before
     * it.
     */
    protected Single updateAddress(UpdateAddressRequest params) {
        // The request body carries only the address; the device is chosen by the separate id
        // argument.
        DeviceAddressRequest request = DeviceAddressRequest.builder().setAddress(params.getAddress()).build();

        // onErrorResumeNext sits ahead of both map steps, so only API failures go through
        // errorMapper; an exception from a later map step reaches logFailure as thrown.
        return api
                .updateDevice(params.getDeviceId().getValue(), request)

                .onErrorResumeNext(e -> mapError((Throwable) e))
                .map(response -> ((DeviceIdResponse) response).getId())
                .map(id -> DataPollResult.of((Integer) id))
                .doOnSuccess(id -> logSuccess(params, (DataPollResult) id))
                .doOnError(t -> logFailure(params, (Throwable) t))
                .observeOn(scheduler)
                .doOnSuccess(id -> markAddressUpdated(params, (DataPollResult) id));
    }

    /**
     * Casts its argument, so anything but an UpdateAddressRequest throws ClassCastException.
     */
    @Override
    protected Single buildUseCase(Object o) {
        return updateAddress((UpdateAddressRequest) o);
    }

    public static final class UpdateAddressRequest {
        private final AssociationId associationId;
        private final DataPollResult deviceId;
        private final String address;

        /**
         * The remoteId argument is stored as deviceId; each of the three arguments must be
         * non-null or NullPointerException is thrown before any field is set.
         */
        public UpdateAddressRequest(
                AssociationId associationId, DataPollResult remoteId, String address) {
            if (associationId == null) {
                throw new NullPointerException("associationId is marked non-null but is null");
            }
            if (remoteId == null) {
                throw new NullPointerException("deviceId is marked non-null but is null");
            }
            if (address == null) {
                throw new NullPointerException("address is marked non-null but is null");
            }
            this.associationId = associationId;
            this.deviceId = remoteId;
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public AssociationId getAssociationId() {
            return associationId;
        }

        public DataPollResult getDeviceId() {
            return deviceId;
        }
    }
}
