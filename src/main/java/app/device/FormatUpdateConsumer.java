/*
 * Binds a hub and a battery device so that each workspace profile id passed to accept is
 * forwarded, together with both, to DeviceHub.runBatteryStatus.
 */
package app.device;

import app.battery2.BatteryDevice;
import app.profile.WorkspaceProfileId;

import java.util.function.Consumer;

public final class FormatUpdateConsumer implements Consumer<WorkspaceProfileId> {

    public final DeviceHub owner;
    public final BatteryDevice format;

    public FormatUpdateConsumer(DeviceHub owner, BatteryDevice format) {
        this.owner = owner;
        this.format = format;
    }

    @Override
    public void accept(WorkspaceProfileId wsId) {
        DeviceHub.runBatteryStatus(owner, format, wsId);
    }
}
