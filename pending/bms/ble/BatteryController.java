package bms.ble;

import app.reflect.Temperature;

import oc.a0_2;

/**
 * Every read and write returns an oc.b_2 or a0_2 rather than a plain value.
 */
public interface BatteryController {
    void reset();

    oc.b_2 observeState();

    oc.b_2 readCellInfo();

    oc.b_2 readStatus();

    a0_2 readHistory();

    oc.b_2 readCell(int startCellIndex);

    oc.b_2 writeLimits(Temperature ratedChargeVoltage, Temperature ratedDischargeVoltage, Temperature ratedBalacneVoltage, Temperature ratedCapacity);

    a0_2 readConfig();
}
