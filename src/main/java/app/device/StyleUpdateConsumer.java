/*
 * Binds a hub and a switcher controller so that each workspace profile id passed to accept is
 * forwarded, together with both, to DeviceHub.runSwitcherUpdate, which receives all three values.
 */
package app.device;

import app.devices5.SwitcherController;
import app.profile.WorkspaceProfileId;

import java.util.function.Consumer;

public final class StyleUpdateConsumer implements Consumer<WorkspaceProfileId> {

    public final DeviceHub owner;
    public final SwitcherController style;

    public StyleUpdateConsumer(DeviceHub owner, SwitcherController style) {
        this.owner = owner;
        this.style = style;
    }

    @Override
    public void accept(WorkspaceProfileId wsId) {
        DeviceHub.runSwitcherUpdate(owner, style, wsId);
    }
}
