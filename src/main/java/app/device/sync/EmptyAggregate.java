/*
 * Aggregate for no data: both the minimum and the total are always zero.
 */
package app.device.sync;

final class EmptyAggregate implements Aggregate {
    EmptyAggregate() {
    }

    @Override // app.device.sync.Aggregate
    public long getMinimum() {
        return 0L;
    }

    @Override // app.device.sync.Aggregate
    public int getTotal() {
        return 0;
    }
}
