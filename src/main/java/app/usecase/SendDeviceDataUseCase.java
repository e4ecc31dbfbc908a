/*
 * Uploads stored historical readings for one association and device type to the device API, then
 * prunes the local store to the keys that were sent. Records are read once per subscription, split
 * into non-partial and partial ones, grouped in batches of at most 1000 and turned into key-sorted
 * maps; non-partial batches go through replaceDeviceData and partial ones through
 * uploadDeviceData, each followed by retainKeys with that batch's keys. All non-partial batches
 * finish before any partial batch starts, and errors are mapped, logged and delivered on the
 * injected scheduler.
 */
package app.usecase;

import app.device.attributes.HistoricalData;
import app.device.attributes.Store;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.ProtoToMapAdapter;

import device.PhysicalDeviceType;

import domain.CompletableUseCase;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.stream.Collectors;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import model.AssociationId;
import model.DataPollResult;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import timber.log.Timber;

@lombok.RequiredArgsConstructor
public class SendDeviceDataUseCase extends CompletableUseCase {

    private final Store repository;
    private final DeviceApi api;
    private final Function errorMapper;
    private final Scheduler scheduler;

    /**
     * After a successful upload, the store keeps only the keys present in this batch for the
     * association.
     */
    private Completable sendAndRefresh(
            AssociationId associationId, DataPollResult remoteId, Map data) {

        return api
                .uploadDeviceData(remoteId.getValue(), data)
                .doOnComplete(() -> updateDeviceFallback(associationId, data));
    }

    /**
     * Shaped as a map merge function, but it never combines: it throws IllegalStateException
     * naming the first map.
     */
    public static Map mergeMaps(Map a, Map b) {
        return failDuplicateKey(a, b);
    }

    public static Map toDeviceMap(HistoricalData data) {
        return collectDeviceMap(data);
    }

    private CompletableSource sendFresh(InParams params, Map devices) {
        return sendFromCache(params.getAssociationId(), params.getRemoteId(), devices);
    }

    private CompletableSource sendCached(InParams params, Map devices) {
        return sendAndRefresh(params.getAssociationId(), params.getRemoteId(), devices);
    }

    private CompletableSource mapError(Throwable t) {
        return Completable.error((Throwable) errorMapper.apply(t));
    }

    private static void logSuccess(InParams params) {
        Timber.tag("use-case-send-data")
                .i("Data are sent for device: '%d'", params.getRemoteId().getValue());
    }

    private static void logFailure(InParams params, Throwable t) {
        Timber.tag("use-case-send-data")
                .e(t, "Failed to update data for '%d'", params.getRemoteId().getValue());
    }

    /**
     * repository.find is called once per subscription; its Iterable is then walked twice, once by
     * each filtered branch.
     */
    private CompletableSource buildFlow(InParams params) {

        Observable source = Observable
                .fromIterable(repository.find(
                        params.getAssociationId(), params.getDeviceType()));

        Predicate notPartial = Predicates.not(d -> ((HistoricalData) d).isPartial());

        // Example: 2500 non-partial records become batches of 1000, 1000 and 500, each sent only
        // after the previous send completes.
        var freshData = source
                .filter(notPartial::apply)
                .buffer(1000)
                .map(d -> toSortedMap((List) d))
                .concatMapCompletable(d -> sendFresh(params, (Map) d));

        var cachedData = source
                .filter(d -> ((HistoricalData) d).isPartial())
                .buffer(1000)
                .map(d -> toSortedMap((List) d))
                .concatMapCompletable(d -> sendCached(params, (Map) d));

        // andThen runs the branches in order, so a failure in the non-partial sends means no
        // partial batch is sent.
        return Completable.complete()
                .andThen(freshData)
                .andThen(cachedData)
                .onErrorResumeNext(t -> mapError((Throwable) t))
                .doOnComplete(() -> logSuccess(params))
                .doOnError(t -> logFailure(params, (Throwable) t))
                .observeOn(scheduler);
    }

    /**
     * The returned HashMap holds whatever the ProtoToMapAdapter writes while the record's data
     * accepts it.
     */
    private static Map collectDeviceMap(HistoricalData data) {

        var devices = new HashMap();

        var adapter = new ProtoToMapAdapter(devices);
        data.getData().accept(adapter);

        return devices;
    }

    private static Map failDuplicateKey(Map a, Map b) {
        throw new IllegalStateException(
                String.format(Locale.ROOT, "Duplicate key %s", a));
    }

    private void updateDevice(AssociationId associationId, Map data) {
        repository.retainKeys(associationId, data.keySet());
    }

    private void updateDeviceFallback(AssociationId associationId, Map data) {
        repository.retainKeys(associationId, data.keySet());
    }

    @Override
    protected Completable buildUseCase(Object o) {
        return send((InParams) o);
    }

    /**
     * TreeMap as the supplier keeps keys in natural order; key collisions within a batch are
     * resolved by MapMergeOperator.
     */
    @SuppressWarnings("unchecked")
    private Map toSortedMap(List observations) {
        return (Map) observations.stream()

                .collect(
                        Collectors.toMap(
                                new HistoricalDataKeyMapper(),
                                new HistoricalDataValueMapper(),
                                new MapMergeOperator(),
                                TreeMap::new));
    }

    private Completable sendFromCache(
            AssociationId associationId, DataPollResult remoteId, Map data) {

        return api
                .replaceDeviceData(remoteId.getValue(), data)
                .doOnComplete(() -> updateDevice(associationId, data));
    }

    /**
     * defer postpones buildFlow, and with it the store read, until each subscription.
     */
    protected Completable send(InParams params) {
        return Completable.defer(() -> buildFlow(params));
    }

    /**
     * All three fields are Lombok NonNull, so build() throws NullPointerException when any of them
     * is missing.
     */
    @lombok.Getter
    @lombok.Builder
    public static final class InParams {
        @lombok.NonNull private final AssociationId associationId;
        @lombok.NonNull private final DataPollResult remoteId;
        @lombok.NonNull private final PhysicalDeviceType deviceType;
    }
}
