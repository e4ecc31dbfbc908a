/*
 * Downloads every page of available devices from the device API and emits them as one flattened
 * list, or an empty list without any request when the session is not open. paginate drives a
 * BehaviorProcessor of page numbers starting at 1: each page is fetched 50 items at a time, its
 * pagination headers decide whether the next number is pushed or the processor completes, and the
 * bodies of all pages are concatenated in order. Errors go through errorMapper and the result is
 * delivered on the injected scheduler. Static helpers also build DeviceRequest values from a
 * DeviceInfo.
 */
package app.usecase;

import app.device.attributes.Session;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceInfo;
import com.gallarex.btbattery.network.DeviceTypeCodes;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import domain.SingleUseCase;

import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import model.DataPollResult;
import model.DeviceRequest;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import retrofit2.Response;
import retrofit2.HttpException;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;

import timber.log.Timber;
import io.reactivex.processors.BehaviorProcessor;
import org.reactivestreams.Publisher;

public final class FetchDevicesUseCase extends SingleUseCase {
    private final Session repository;
    private final Function errorMapper;
    private final Scheduler scheduler;
    private final DeviceApi api;

    private interface PageFetcher {
        Single fetch(int pageIndex, int pageSize);
    }

    public FetchDevicesUseCase(
            DeviceApi deviceApi,
            Session repository,
            Function errorMapper,
            Scheduler scheduler) {

        this.repository = repository;
        this.errorMapper = errorMapper;
        this.scheduler = scheduler;
        this.api = deviceApi;
    }

    /**
     * page + 1 is handed to pageCounter only while shouldContinue accepts the response; otherwise
     * pageCounter.onComplete() is called instead.
     */
    private static void continueOrComplete(
            Predicate shouldContinue, BehaviorProcessor pageCounter, Integer page, Response next) {

        if (shouldContinue.test(next)) {
            pageCounter.onNext(page.intValue() + 1);
        } else {
            pageCounter.onComplete();
        }
    }

    /**
     * Fetches one page and, once it arrives, lets continueOrComplete push the next page number or
     * complete the counter; the result is a one-item Flowable so concatMap can chain it.
     */
    private static Publisher fetchPageSequence(
            final IntFunction pageFetcher,
            final Predicate shouldContinue,
            final BehaviorProcessor pageCounter,
            final Integer page) {

        var result = (Single) pageFetcher
                .apply(page);

        return result.doOnSuccess(
                next -> continueOrComplete(shouldContinue, pageCounter, page, (Response) next))
                .toFlowable();
    }

    private Single requestPage(int pageIndex, int size) {
        return api.listDevicesPage(DeviceInfo.NAMES, pageIndex, size);
    }

    private static DeviceRequest toPageRequest(DeviceInfo deviceInfo, PhysicalDevice config) {
        return DeviceRequest.of(DataPollResult.of(deviceInfo.getId()), config);
    }

    /**
     * Builds a Bluetooth device description from the info's address and name, with
     * DeviceIdentifier.NONE as its identifier.
     */
    private static PhysicalDevice buildHttpRequest(DeviceInfo deviceInfo, PhysicalDeviceType deviceType) {
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress(deviceInfo.getAddress())
                .name(deviceInfo.getName())
                .type(deviceType)
                .build();
    }

    /**
     * When findSession yields nothing, the result is an empty Stream rather than an error.
     */
    private static Stream streamDevicesFor(DeviceInfo deviceInfo) {
        return (Stream) findSession(deviceInfo)
                .map(new DeviceRequestMapper(deviceInfo))
                .map(new DeviceRequestStreamMapper())
                .orElse(Stream.empty());
    }

    private static Optional findSession(DeviceInfo deviceInfo) {
        return DeviceTypeCodes.fromCode(deviceInfo.getType())
                .map(new DeviceTypeLookup(deviceInfo));
    }

    public static Stream streamDevices(DeviceInfo deviceInfo) {
        return streamDevicesFor(deviceInfo);
    }

    public static PhysicalDevice buildRequest(DeviceInfo deviceInfo, PhysicalDeviceType deviceType) {
        return buildHttpRequest(deviceInfo, deviceType);
    }

    public static DeviceRequest createPageRequest(DeviceInfo deviceInfo, PhysicalDevice config) {
        return toPageRequest(deviceInfo, config);
    }


    private static Flowable fetchAllPages(
            final PageFetcher deviceResponsePageFetcher) {

        return paginate(
                page -> fetchPage(deviceResponsePageFetcher, page),
                (Predicate<Response>) FetchDevicesUseCase::hasNextPage);
    }

    private static Flowable paginate(
            final IntFunction pageFetcher, final Predicate shouldContinue) {

        // Seeded with 1, so subscribing immediately requests the first page and page numbers start
        // at 1.
        final BehaviorProcessor pageCounter = BehaviorProcessor.createDefault(1);

        // concatMap subscribes to one page request at a time, so a number pushed from inside
        // doOnSuccess waits until the current page's Flowable completes; after onComplete the
        // stream ends once that last page finishes.
        final Flowable paged =
                pageCounter.concatMap(
                        page -> fetchPageSequence(
                                pageFetcher, shouldContinue, pageCounter, (Integer) page));

        // Each page Response is replaced by the items of its body, keeping page order.
        return (Flowable) paged.concatMapIterable(item -> ((Response) item).body());
    }

    private Flowable fetchDevicesPaged() {
        return fetchAllPages((page, size) -> requestPage(page, size));
    }

    /**
     * Example: current page header 2 and page count 3 gives true, so page 3 is requested; 3 and 3
     * gives false. A missing header counts as 1, so a response with neither header stops after the
     * first page.
     */
    private static boolean hasNextPage(Response response) {

        // fetchPage's requireSuccess runs first, so an unsuccessful response errors out before
        // reaching this check.
        Preconditions.checkArgument(response.isSuccessful());

        final var headers = response.headers();

        // A header value that is not a whole number makes parseLong throw NumberFormatException,
        // which doOnSuccess turns into an error of the paging stream.
        final long currentPage =
                Stream.of(
                        headers.get("X-Pagination-Current-Page")
                        )
                        .filter(Objects::nonNull)
                        .map(new HeaderValueMapper())
                        .mapToLong(Long::parseLong)
                        .findFirst()
                        .orElse(1);

        final long pageCount =
                Stream.of(
                        headers.get("X-Pagination-Page-Count")
                        )
                        .filter(Objects::nonNull)
                        .map(new HeaderValueMapper())
                        .mapToLong(Long::parseLong)
                        .findFirst()
                        .orElse(1);

        return currentPage < pageCount;
    }

    private SingleSource mapError(Throwable t) {
        return Single.error((Throwable) errorMapper.apply(t));
    }

    /**
     * Each element of the page list is expanded by DevicePageFlattener and the results are joined
     * into one list.
     */
    private static List flattenDevices(List requests) {

        return (List) requests.stream()
                .flatMap(new DevicePageFlattener())
                .collect(Collectors.toList());
    }

    private static void logFetched(List devices) {
        Timber.tag("use-case-fetch-devices")
                .i("Fetched %d available devices", devices.size());
    }

    private static void logFailure(Throwable t) {
        Timber.tag("use-case-fetch-devices").e(t, "Failed to fetch available devices");
    }

    /**
     * A response whose isSuccessful() is false becomes a HttpException error that carries the response.
     */
    private static Response requireSuccess(Response response) {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        return response;
    }

    private static Single fetchPage(PageFetcher fetchPage, int pageIndex) {

        // Page size is fixed at 50 items per request.
        var result = fetchPage.fetch(pageIndex, 50);

        return result.map(response -> requireSuccess((Response) response));
    }

    @Override
    protected Single buildUseCase(Object o) {
        return fetch((String) o);
    }

    protected Single fetch(String credentials) {

        // A closed session short-circuits to an empty list with no network call.
        if (!repository.isOpen()) {
            return Single.just(Collections.emptyList());
        }

        // toList waits for the last page, so nothing is emitted until all pages have loaded; any
        // page failure fails the whole list and is mapped by errorMapper before flattening.
        return fetchDevicesPaged()
                .toList()
                .onErrorResumeNext(e -> mapError((Throwable) e))
                .map(devices -> flattenDevices((List) devices))
                .doOnSuccess(devices -> logFetched((List) devices))
                .doOnError(t -> logFailure((Throwable) t))
                .observeOn(scheduler);
    }
}
