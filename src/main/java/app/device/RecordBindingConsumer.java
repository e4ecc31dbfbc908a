package app.device;

import app.braromex.PeldevikController;
import app.profile.WorkspaceProfileId;

import java.util.function.Consumer;

/**
 * Forwards a workspace profile id, with the bound hub and Peldevik controller, to
 * DeviceHub.runPeldevikReport.
 */
public final class RecordBindingConsumer implements Consumer<WorkspaceProfileId> {

    public final DeviceHub owner;
    public final PeldevikController controller;

    public RecordBindingConsumer(DeviceHub owner, PeldevikController controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void accept(WorkspaceProfileId wsId) {
        DeviceHub.runPeldevikReport(owner, controller, wsId);
    }
}
