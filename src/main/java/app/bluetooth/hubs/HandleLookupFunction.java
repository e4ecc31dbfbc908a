package app.bluetooth.hubs;

import java.util.function.Function;

// Lambda class: maps each index through BleGattServer.indexedLookup
public final /* synthetic */ class HandleLookupFunction implements Function {

    public final /* synthetic */ int[] handles;

    /**
     * Only the handle array is captured.
     */
    public /* synthetic */ HandleLookupFunction(final int[] handles) {
        this.handles = handles;
    }

    @Override
    public final Object apply(final Object o) {
        // Each element must be an Integer.
        return BleGattServer.readIndexValue(this.handles, (Integer)o);
    }
}
