/*
 * Each method hands its arguments to one PayloadEncoder method by position and returns that
 * method's bytes unchanged. The parameter names differ from the base method's, so, for example,
 * encodeRemainingTime's voltage fills encodeSetting's amperage slot.
 */
package app.protocol.message;

import app.reflect.ElectricValues;
import app.reflect.Temperature;

import java.time.LocalTime;

/**
 * The hub server's event payloads (read by MessageParser), by the names the server uses. The
 * payloads that events and read responses share come from PayloadEncoder.
 */
public final class BaseDeviceEntity extends PayloadEncoder {

    /**
     * Seven bytes: the state of charge cut to one byte, the voltage as an int in Battery's byte
     * order, then a short with bit 0 for the primary flag and bit 1 for the secondary.
     */
    public byte[] encodeFlags(int stateOfCharge, int voltage, boolean primaryFlag, boolean secondaryFlag) {
        return encodeShortFlags(stateOfCharge, voltage, primaryFlag, secondaryFlag);
    }

    /**
     * Thirteen bytes: one byte of state of charge, then three ints.
     */
    public byte[] encodeRemainingTime(int stateOfCharge, int voltage, int amperage, int remainingTime) {
        return encodeSetting(stateOfCharge, voltage, amperage, remainingTime);
    }

    public byte[] encodeCapacityRemaining(int stateOfCharge, int voltage, int capacityRemaining) {
        return encodeThreeInts(stateOfCharge, voltage, capacityRemaining);
    }

    public byte[] encodeCycles(int cycles, int capacityFullCharge) {
        return encodeIntPair(cycles, capacityFullCharge);
    }

    /**
     * The enabled flag is bit 0 and a nonzero warning bit 1.
     */
    public byte[] encodeVoltmeterStatus(int voltage, int stateOfCharge, int stateCode, boolean enabled, int warningFlags) {
        // The state code fills encodeSettings' count: codes 1 and 2 write stage 1, and codes 3 and
        // 4 write stage 2. Codes 2 and 4 also set bit 3, so code 4 writes stage 2 with bit 3 set.
        return encodeSettings(voltage, stateOfCharge, stateCode, enabled, warningFlags != 0);
    }

    public byte[] encodeVoltmeterBattery(int batteryCapacity, int batteryType, boolean enabled) {
        // Four bytes: two single bytes, then a short in which only bit 0 can be set.
        return encodeFlagged(batteryCapacity, batteryType, enabled);
    }

    public byte[] encodeLoadStatus(boolean loadStatus) {
        // One byte, 0xFF for true and 0x00 for false.
        return encodeBoolean(loadStatus);
    }

    public byte[] encodeBatteryState(int stateCode, Temperature batteryTemperature, ElectricValues values) {
        return encodeMeasurement(stateCode, batteryTemperature, values);
    }

    public byte[] encodeLoadControlMode(int controlMode, LocalTime timerOn, LocalTime timerOff) {
        // Mode 1 writes seven bytes: the mode, then the hour, minute and second of each timer. Any
        // other mode writes a single 0 byte and ignores both timers.
        return encodeSchedule(controlMode, timerOn, timerOff);
    }

    public byte[] encodeBoostVoltageType(int voltageType) {
        // One byte, so only the low 8 bits of voltageType are kept.
        return encodeByteValue(voltageType);
    }
}
