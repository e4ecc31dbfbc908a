/*
 * Adapts BatteryManager.BatteryEventHandler.logBankVoltages to an IntConsumer. The event and the
 * values array are bound at construction, and each accepted int is passed on with them.
 */
package app.battery4;


import java.util.function.IntConsumer;

import app.ble.event.VoltagesEvent;

public final class IntArrayConsumer implements IntConsumer {
    public final VoltagesEvent event;
    /**
     * Stores the caller's array reference, not a copy, so later changes to that array show up in
     * every call.
     */
    public final int[] values;

    public IntArrayConsumer(VoltagesEvent voltagesEvent, int[] values) {
        this.event = voltagesEvent;
        this.values = values;
    }

    @Override // java.util.function.IntConsumer
    public IntConsumer andThen(IntConsumer intConsumer) {
        return IntConsumer.super.andThen(intConsumer);
    }

    @Override // java.util.function.IntConsumer
    public final void accept(int i) {
        BatteryManager.BatteryEventHandler.logBankVoltages(this.event, this.values, i);
    }
}
