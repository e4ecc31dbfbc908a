package bms.ble;

import java.util.function.Consumer;

import no.nordicsemi.android.ble.h0_2;
import no.nordicsemi.android.ble.t0_2;

/**
 * Adapts handler.z to Consumer; each value must be a t0_2 or the cast fails.
 */
public final class BleResultConsumer implements Consumer {
    public final h0_2 handler;

    public BleResultConsumer(h0_2 handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object value) {
        t0_2 result = (t0_2)value;
        handler.z(result);
    }
}
