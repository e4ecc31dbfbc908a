package app.controller.db;

/**
 * Reads and writes peldevik_energy_snapshots rows, looked up by controller uuid.
 */
public interface EnergySnapshotDao {
    void insertSnapshot(final EnergySnapshot snapshot);

    int updateSnapshot(final EnergySnapshot snapshot);

    EnergySnapshot findByControllerUuid(final String controllerUuid);
}
