package app.ble.multiplexer;

import codec.Packet;
import model.HubVersion;
import no.nordicsemi.android.ble.data.Data;

/**
 * Reads the hub's version characteristic: a packet that decodes to a {@link HubVersion}, or an
 * invalid value with its status.
 */
abstract class HubVersionCallback extends AltPacketHandler {

    protected abstract void onReceived(HubVersion version);

    protected abstract void onInvalidData(int status, Data data);

    @Override
    public final void receive(Packet packet) {
        onReceived(HubVersion.of(packet));
    }

    @Override
    protected final void onPacketError(int errorCode, Data response) {
        onInvalidData(errorCode, response);
    }
}
