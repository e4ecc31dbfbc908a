package app.controller.db;

/**
 * A row of peldevik_energy_snapshots; an id of 0 means "generate on insert."
 */
public class EnergySnapshot {
    public int energySnapshotId;
    public String controllerUuid;
    public long timestamp;
    public long consumedEnergy;
    public long generatedEnergy;
}
