package bms.ble;

import java.util.function.Consumer;

import no.nordicsemi.android.ble.RequestQueue;
import no.nordicsemi.android.ble.WaitForValueChangedRequest;

/**
 * Adapts handler.z to Consumer; each value must be a WaitForValueChangedRequest or the cast fails.
 */
public final class BleResultConsumer implements Consumer {
    public final RequestQueue handler;

    public BleResultConsumer(RequestQueue handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object value) {
        WaitForValueChangedRequest result = (WaitForValueChangedRequest)value;
        handler.add(result);
    }
}
