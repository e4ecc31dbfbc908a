package app.ble.multiplexer;

import no.nordicsemi.android.ble.data.Data;

/**
 * Reads the hub's name characteristic: the name as text, or an invalid value with its status.
 */
abstract class HubNameCallback extends SimplePacketHandler {

    protected abstract void onReceived(String name);

    protected abstract void onInvalidData(int status, Data data);

    @Override
    public final void accept(String name) {
        onReceived(name);
    }

    @Override
    protected final void onPacketError(int status, Data response) {
        onInvalidData(status, response);
    }
}
