/*
 * Lists the remote devices the server offers for a given local device and converts each server
 * entry into a RemoteDevice. fetchDevices sends the device's resolved type, address and name with
 * DeviceInfo.NAMES to api.listDevices. Each returned DeviceInfo is expanded through toStream: its
 * type code is resolved to a PhysicalDeviceType, a Bluetooth device model is built from the entry,
 * and that model is paired with the entry's id. Entries with an unrecognised code produce nothing.
 * Errors are mapped via errorMapper and logged, and subscription happens on the injected
 * scheduler.
 */
package app.usecase;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceInfo;
import com.gallarex.btbattery.network.DeviceTypeCodes;
import com.gallarex.btbattery.network.DeviceTypeResolver;

import core.SingleUseCase;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.List;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import logging.Logger2;

import model.DataPollResult;
import model.RemoteDevice;

import org.jetbrains.annotations.NotNull;

import io.reactivex.SingleSource;
import io.reactivex.Single;
import io.reactivex.Scheduler;

/**
 * Use case for getting list of devices
 *
 */
@AllArgsConstructor
public final class GetDevicesUseCase extends SingleUseCase<List<RemoteDevice>, GetDevicesUseCase.GetDevicesParams> {

    private static final String LOG_TAG = "use-case-get-devices";

    private final DeviceApi api;
    private final Function<Throwable, Throwable> errorMapper;
    private final Scheduler scheduler;
    private final DeviceTypeResolver idResolver;

    @Override
    protected @NotNull Single<List<RemoteDevice>> run(@NotNull GetDevicesParams in) {
        return fetchDevices(in);
    }

    protected @NotNull Single<List<RemoteDevice>> fetchDevices(@NotNull GetDevicesParams in) {
        PhysicalDevice device = in.getDevice();
        // The local device is used only as a query here; the returned list is built purely from
        // server entries.
        return api.listDevices(idResolver.resolveDeviceType(device), device.deviceAddress(), device.getName(),
                        DeviceInfo.NAMES)
                .onErrorResumeNext(this::errorToSingle)
                .map(GetDevicesUseCase::expandDevices)
                .doOnSuccess(GetDevicesUseCase::logFetched)
                .doOnError(GetDevicesUseCase::logFetchError)
                .subscribeOn(scheduler);
    }

    private <T> SingleSource<T> errorToSingle(@NotNull Throwable e) {
        return Single.error(errorMapper.apply(e));
    }

    /**
     * flatMap concatenates the per-entry streams in input order. For example, three entries where
     * one carries an unknown type code give a list of two RemoteDevices.
     */
    private static List<RemoteDevice> expandDevices(@NotNull List<DeviceInfo> deviceInfos) {
        return deviceInfos.stream()
                .flatMap(GetDevicesUseCase::toStream)
                .collect(Collectors.toList());
    }

    /**
     * DeviceModelLookup turns the optional model into an optional RemoteDevice, and
     * AssociationStreamMapper then yields a stream from it. When the type code did not resolve,
     * orElse supplies an empty stream. The raw result is cast back to Stream<RemoteDevice>.
     */
    private static Stream<RemoteDevice> toStream(@NotNull DeviceInfo info) {
        return (Stream<RemoteDevice>) findDevices(info)
                .map(new DeviceModelLookup(info))
                .map(new AssociationStreamMapper())
                .orElse(Stream.empty());
    }

    /**
     * DeviceTypeCodes.fromCode gives an Optional type, and DeviceFromTypeLookup builds the model
     * only when a type is present.
     */
    private static Optional<PhysicalDevice> findDevices(@NotNull DeviceInfo info) {
        return DeviceTypeCodes.fromCode(info.getType())
                .map(new DeviceFromTypeLookup(info));
    }

    /**
     * The RemoteDevice's id is the server entry's id wrapped as a DataPollResult.
     */
    static RemoteDevice toAssociation(@NotNull DeviceInfo info, @NotNull PhysicalDevice device) {
        return RemoteDevice.of(DataPollResult.of(info.getId()), device);
    }

    /**
     * Models built from server entries get DeviceIdentifier.NONE. Only address, name and the
     * resolved type come from the entry.
     */
    static PhysicalDevice toDeviceModel(@NotNull DeviceInfo info, @NotNull PhysicalDeviceType type) {
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress(info.getAddress())
                .name(info.getName())
                .type(type)
                .build();
    }

    private static void logFetched(@NotNull List<RemoteDevice> devices) {
        Logger2.forTag(LOG_TAG).info("Fetched %d available devices", devices.size());
    }

    private static void logFetchError(@NotNull Throwable e) {
        Logger2.forTag(LOG_TAG).error(e, "Failed to fetch devices");
    }

    /**
     * Wraps the single local device that drives the lookup; created via GetDevicesParams.of.
     */
    @Value(staticConstructor = "of")
    public static class GetDevicesParams {

        @NonNull PhysicalDevice device;
    }

}
