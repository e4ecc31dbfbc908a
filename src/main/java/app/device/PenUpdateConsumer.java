/*
 * Binds a hub and a voltmeter device so that each workspace profile id passed to accept is
 * forwarded, together with both, to DeviceHub.runVoltmeterUpdate.
 */
package app.device;

import app.profile.WorkspaceProfileId;
import app.voltmeter3.VoltmeterDevice;

import java.util.function.Consumer;

public final class PenUpdateConsumer implements Consumer<WorkspaceProfileId> {

    public final DeviceHub owner;
    public final VoltmeterDevice pen;

    public PenUpdateConsumer(DeviceHub owner, VoltmeterDevice pen) {
        this.owner = owner;
        this.pen = pen;
    }

    @Override
    public void accept(WorkspaceProfileId wsId) {
        DeviceHub.runVoltmeterUpdate(owner, pen, wsId);
    }
}
