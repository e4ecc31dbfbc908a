/*
 * Binds a hub and a battery device so that each workspace profile id passed to accept is
 * forwarded, together with both, to DeviceHub.runBatteryEvent.
 */
package app.device;

import app.battery2.BatteryDevice;
import app.profile.WorkspaceProfileId;

import java.util.function.Consumer;

public final class LevelUpdateConsumer implements Consumer<WorkspaceProfileId> {

    public final DeviceHub owner;
    public final BatteryDevice level;

    public LevelUpdateConsumer(DeviceHub owner, BatteryDevice level) {
        this.owner = owner;
        this.level = level;
    }

    @Override
    public void accept(WorkspaceProfileId wsId) {
        DeviceHub.runBatteryEvent(owner, level, wsId);
    }
}
