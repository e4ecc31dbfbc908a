/*
 * Adapts BleGattServer.bankChanged to an IntPredicate, fixing the allowed and excluded int arrays
 * so each test passes only the value.
 */
package app.bluetooth.hubs;

import java.util.function.IntPredicate;

public final class IndexRangePredicate implements IntPredicate {

    public final int[] allowed;
    public final int[] excluded;

    public IndexRangePredicate(int[] allowed, int[] excluded) {
        this.allowed = allowed;
        this.excluded = excluded;
    }

    @Override
    public final boolean test(int value) {
        return BleGattServer.bankChanged(allowed, excluded, value);
    }

}
