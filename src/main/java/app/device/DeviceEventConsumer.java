/*
 * Binds a DeviceHub and a PeldevikController to a raw Consumer of profile ids. Each element is
 * cast to WorkspaceProfileId and passed, with both captured values, to the static
 * DeviceHub.runPeldevikOp.
 */
package app.device;

import app.braromex.PeldevikController;
import app.profile.WorkspaceProfileId;

import java.util.function.Consumer;

/* synthetic */ public final class DeviceEventConsumer implements Consumer {
    public final /* synthetic */ DeviceHub owner;
    public final /* synthetic */ PeldevikController device;

    public /* synthetic */ DeviceEventConsumer(final DeviceHub owner, final PeldevikController device) {
        this.owner = owner;
        this.device = device;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        DeviceHub.runPeldevikOp(this.owner, this.device, (WorkspaceProfileId) obj);
    }
}
