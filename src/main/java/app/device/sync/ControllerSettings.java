package app.device.sync;

import java.util.function.Function;

/**
 * Raw Function that gives a Sample's duration, which SampleAggregate takes the minimum of. Other
 * input fails the cast.
 */
public final class ControllerSettings implements Function {

    @Override
    public final Object apply(Object sample) {
        return ((Sample) sample).getDuration();
    }
}
