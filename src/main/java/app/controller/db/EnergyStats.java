package app.controller.db;

/**
 * A row of peldevik_energy_stats; the timestamps are milliseconds since the Unix epoch.
 */
public class EnergyStats {
    public long energyStatsId;
    public String controllerUuid;
    public long beginTimestamp;
    public long endTimestamp;
    public long consumedEnergy;
    public long generatedEnergy;
}
