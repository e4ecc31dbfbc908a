package app.battery2;

/**
 * FenviVio and BatteriesGroupEntity both default to Parallel.
 */
public enum CircuitType {
    Serial,
    Parallel;

    private CircuitType() {
    }
}
