/*
 * Adapts owner.buildSendRequest to BiFunction. It casts the first argument to byte[] and the
 * second to ResponseParser.BaseResponse, and passes both with the stored FailCallback; other types
 * throw ClassCastException.
 */
package bms.ble;

import java.util.function.BiFunction;
import no.nordicsemi.android.ble.callback.FailCallback;

public final class DecodeAdapter implements BiFunction {
    public final BatteryBleDevice owner;
    public final FailCallback callback;

    public DecodeAdapter(BatteryBleDevice owner, FailCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final Object apply(Object data, Object response) {
        return this.owner.buildSendRequest(this.callback, (byte[])data, (ResponseParser.BaseResponse)response);
    }
}
