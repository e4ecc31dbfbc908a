/*
 * Kinds of battery reading that can be requested from a connection and that are dispatched by
 * reading type.
 */
package valbevex;

public enum MeasurementType {
    Amperage,
    Voltage,
    Temperature,
    RemainingTime,
    StateOfCharge,
    Cycles,
    RemainingCapacity,
    DesignedCapacity,
    FullChargeCapacity,
    Error
}
