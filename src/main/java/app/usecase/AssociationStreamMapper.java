package app.usecase;

import java.util.function.Function;
import java.util.stream.Stream;

import model.RemoteDevice;

/**
 * Wraps each RemoteDevice in a one-element stream, so that GetDevicesUseCase can flatten the
 * devices of all DeviceInfos into one list.
 */
public final class AssociationStreamMapper implements Function<RemoteDevice, Stream<RemoteDevice>> {

    @Override
    public Stream<RemoteDevice> apply(RemoteDevice device) {
        return Stream.of(device);
    }
}
