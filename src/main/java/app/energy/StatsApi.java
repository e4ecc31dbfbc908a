/*
 * Contract for finding a controller, reading group energy, per-controller energy, amperage and
 * snapshot records for a timestamp, writing energy stats and snapshots, and registering callbacks
 * told by id when a controller changes. The lists and the Optional are raw, so callers cast their
 * elements.
 */
package app.energy;

import java.util.Optional;

import java.util.List;

public interface StatsApi {

    Optional findController(String controllerId);

    List getGroupEnergyStats(String groupId, long timestamp);

    List getEnergyStats(String controllerId, List groupIds, long timestamp);

    List getAmperageStats(String controllerId, List groupIds, long timestamp);

    List getEnergySnapshots(String controllerId, long timestamp);

    void updateEnergyStats(String groupId, EnergyStats energyStats);

    void updateEnergySnapshot(String controllerId, EnergySnapshot energySnapshot);

    void addControllerListener(StatsCallback listener);

    void removeControllerListener(StatsCallback listener);

    interface StatsCallback {

        void onControllerChanged(String controllerId);
    }
}
