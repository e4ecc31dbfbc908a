package peldevik;

import app.hub.HubDevice;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Raw Function that flattens a hub into the stream of its multiplexed devices. Other input fails
 * the cast.
 */
public final class ConnectivityUtils implements Function {

    @Override
    public Stream apply(Object hubDevice) {
        return PeldevikMonitor.expandHub((HubDevice) hubDevice);
    }
}
