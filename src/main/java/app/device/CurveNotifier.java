package app.device;

import java.util.Collections;
import java.util.function.Function;

/**
 * Raw Function that puts this phone's own hub id into a set of its own, so that
 * HubAddressIndex skips entries that name it.
 */
public final class CurveNotifier implements Function {

    @Override
    public final Object apply(Object hubId) {
        return Collections.singleton(hubId);
    }
}
