/*
 * Storage contract for voltmeter energy samples: one save method and two lookups by voltmeter id
 * and a reset time.
 */
package app.voltmeter4;

import java.util.List;

public interface VoltmeterEnergyStatsRepository {
    void saveEnergyStats(String voltmeterId, long earliestResetTime, int i);

    List<VoltmeterEnergyStats> findEnergyStats(String voltmeterId, long earliestResetTime);

    List<VoltmeterEnergyStats> findEnergyStatsRange(String voltmeterId, long earliestResetTime);
}
