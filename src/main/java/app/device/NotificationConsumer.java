/*
 * Binds a DeviceHub and a names array to a raw Consumer of Switcher objects. Each element is cast
 * to Switcher and passed, with both captured values, to the static
 * DeviceHub.runCaptureSwitcherName.
 */
package app.device;

import app.devices5.Switcher;

import java.util.function.Consumer;

/* synthetic */ public final class NotificationConsumer implements Consumer {
    public final /* synthetic */ DeviceHub owner;
    public final /* synthetic */ String[] names;

    public /* synthetic */ NotificationConsumer(final DeviceHub owner, final String[] names) {
        this.owner = owner;
        this.names = names;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        DeviceHub.runCaptureSwitcherName(this.owner, this.names, (Switcher) obj);
    }
}
