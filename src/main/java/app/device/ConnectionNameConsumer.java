/*
 * Adapts a ProfileBatteryStore to a raw Consumer: each element is cast to String and passed to
 * removeDevice, so a non-String element throws ClassCastException before the store is touched.
 */
package app.device;

import app.battery2.ProfileBatteryStore;

import java.util.function.Consumer;

/* synthetic */ public final class ConnectionNameConsumer implements Consumer {
    public final /* synthetic */ ProfileBatteryStore connection;

    public /* synthetic */ ConnectionNameConsumer(final ProfileBatteryStore connection) {
        this.connection = connection;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        this.connection.removeDevice((String) obj);
    }
}
