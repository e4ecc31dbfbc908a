/*
 * Binds a hub and a Zalrevel PIR device so that each workspace profile id passed to accept is
 * forwarded, together with both, to DeviceHub.runPirOp.
 */
package app.device;

import app.profile.WorkspaceProfileId;
import devices.model.ZalrevelPirDevice;

import java.util.function.Consumer;

public final class ItemUpdateConsumer implements Consumer<WorkspaceProfileId> {

    public final DeviceHub owner;
    public final ZalrevelPirDevice item;

    public ItemUpdateConsumer(DeviceHub owner, ZalrevelPirDevice item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void accept(WorkspaceProfileId wsId) {
        DeviceHub.runPirOp(owner, item, wsId);
    }
}
