/*
 * Binds a DeviceHub and a VoltmeterDevice to a raw Consumer of profile ids. Each element is cast
 * to WorkspaceProfileId and passed, with both captured values, to the static
 * DeviceHub.runVoltmeterOp.
 */
package app.device;

import app.profile.WorkspaceProfileId;
import app.voltmeter3.VoltmeterDevice;

import java.util.function.Consumer;

/* synthetic */ public final class StateUpdateConsumer implements Consumer {
    public final /* synthetic */ DeviceHub owner;
    public final /* synthetic */ VoltmeterDevice state;

    public /* synthetic */ StateUpdateConsumer(final DeviceHub owner, final VoltmeterDevice state) {
        this.owner = owner;
        this.state = state;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        DeviceHub.runVoltmeterOp(this.owner, this.state, (WorkspaceProfileId) obj);
    }
}
