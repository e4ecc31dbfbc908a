package app.bluetooth.hubs;

import java.util.Set;
import java.util.function.BiFunction;

// Lambda class: applies BleGattServer.removeAttributes with the captured key
public final /* synthetic */ class KeyedPayloadFunction implements BiFunction {

    public final /* synthetic */ byte[] key;

    /**
     * The key is captured once for every call.
     */
    public /* synthetic */ KeyedPayloadFunction(final byte[] key) {
        this.key = key;
    }

    @Override
    public final Object apply(final Object o, final Object o2) {
        // The first argument must be a String and the second a Set.
        return BleGattServer.removeSubscriptions(this.key, (String)o, (Set)o2);
    }
}
