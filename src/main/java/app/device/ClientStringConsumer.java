/*
 * Adapts a DeviceLookup to a raw Consumer: each element is cast to String and passed to
 * removeDevice, so a non-String element throws ClassCastException.
 */
package app.device;

import app.devices5.DeviceLookup;

import java.util.function.Consumer;

/* synthetic */ public final class ClientStringConsumer implements Consumer {
    public final /* synthetic */ DeviceLookup client;

    public /* synthetic */ ClientStringConsumer(final DeviceLookup client) {
        this.client = client;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        this.client.removeDevice((String) obj);
    }
}
