package app.switcher;

import app.hub.HubDevice;
import app.hub.MultiplexedDevice;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Flattens a hub into the stream of its multiplexed devices, in the hub's order.
 */
public final class HubDevicesFunction implements Function<HubDevice, Stream<MultiplexedDevice>> {

    @Override
    public Stream<MultiplexedDevice> apply(HubDevice hubDevice) {
        return hubDevice.getDevices().stream();
    }
}
