package app.device.sync;

import java.util.Map;
import java.util.function.Function;

/**
 * Takes the tracked sample out of a tracker map entry.
 */
final class ForEachL implements Function {

    @Override
    public Object apply(Object entry) {
        return ((Map.Entry) entry).getValue();
    }
}
