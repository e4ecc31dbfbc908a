/*
 * Wraps BleGattServer.indexedLookupE as a Function, binding the int array once so callers pass
 * only the key.
 */
package app.bluetooth.hubs;

import java.util.Optional;

import java.util.function.Function;

public final class IntArrayLookup implements Function<Integer,Optional<Integer>> {

    public final int[] values;

    public IntArrayLookup(int[] values) {
        this.values = values;
    }

    @Override
    public final Optional<Integer> apply(Integer k) {
        return BleGattServer.indexedLookupE(values, k);
    }

}
