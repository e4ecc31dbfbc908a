package app.usecase;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Wraps each DeviceRequest in a one-element stream, so that FetchDevicesUseCase can flatten the
 * requests of all DeviceInfos into one list.
 */
public final class DeviceRequestStreamMapper implements Function {

    @Override
    public final Object apply(Object request) {
        return Stream.of(request);
    }
}
