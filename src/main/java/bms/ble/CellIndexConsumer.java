/*
 * Adapts owner.logRequestResponse to IntConsumer: each accepted index is passed to the owner
 * together with the indices and values lists captured at construction.
 */
package bms.ble;

import java.util.List;
import java.util.function.IntConsumer;

public final class CellIndexConsumer implements IntConsumer {
    public final BatteryBleDevice owner;
    public final List indices;
    public final List values;

    public CellIndexConsumer(BatteryBleDevice owner, List indices, List values) {
        this.owner = owner;
        this.indices = indices;
        this.values = values;
    }

    @Override
    public final void accept(int index) {
        this.owner.logRequestResponse(this.indices, this.values, index);
    }
}
