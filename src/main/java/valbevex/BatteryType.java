/*
 * Battery variants selected by the type letter in the device name.
 */
package valbevex;

public enum BatteryType {
    TypeA,
    TypeB
}
