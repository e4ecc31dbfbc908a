/*
 * Turns each Map into the result of BleGattServer.encodeVoltageTable, passing along the server and
 * the handles array captured at construction. The array is held by reference, so each apply sees
 * any later change to its contents.
 */
package app.bluetooth.hubs;

import java.util.Map;
import java.util.function.Function;

// Lambda class: maps each Map through BleGattServer.encodeVoltageTable
public final /* synthetic */ class HandleMapFunction implements Function {

    public final /* synthetic */ int[] handles;
    public final /* synthetic */ BleGattServer hubGatt;

    public /* synthetic */ HandleMapFunction(final BleGattServer hubGatt, final int[] handles) {
        this.hubGatt = hubGatt;
        this.handles = handles;
    }

    @Override
    public final Object apply(final Object o) {
        return BleGattServer.encodeVoltageTable(this.hubGatt, this.handles, (Map)o);
    }
}
