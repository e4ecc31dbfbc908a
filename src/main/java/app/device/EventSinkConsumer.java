/*
 * Binds a DeviceHub and a SwitcherController to a raw Consumer of profile ids. Each element is
 * cast to WorkspaceProfileId and passed, with both captured values, to the static
 * DeviceHub.runSwitcherOp.
 */
package app.device;

import app.devices5.SwitcherController;
import app.profile.WorkspaceProfileId;

import java.util.function.Consumer;

/* synthetic */ public final class EventSinkConsumer implements Consumer {
    public final /* synthetic */ DeviceHub owner;
    public final /* synthetic */ SwitcherController sink;

    public /* synthetic */ EventSinkConsumer(final DeviceHub owner, final SwitcherController sink) {
        this.owner = owner;
        this.sink = sink;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        DeviceHub.runSwitcherOp(this.owner, this.sink, (WorkspaceProfileId) obj);
    }
}
