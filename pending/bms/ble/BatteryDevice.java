package bms.ble;

import app.bluetooth.BluetoothSession;

import app.bluetooth.SessionCallbacks;

import app.reflect.Temperature;

import oc.a0_2;

/**
 * Extends BluetoothSession, which lets BleSessionCallbacks hand the device straight to onConnected
 * and onDisconnected.
 */
public interface BatteryDevice extends BluetoothSession {
    oc.b_2 readDeviceInfo();

    a0_2 readProtocolStatus();

    oc.b_2 writeDeviceLimits(Temperature ratedChargeVoltage, Temperature ratedDischargeVoltage, Temperature ratedBalacneVoltage, Temperature ratedCapacity);

    void attachListener(SessionCallbacks bleSessionListener);

    oc.b_2 readCellSettings();

    oc.b_2 readStatusData();

    a0_2 readHistoryData();

    oc.b_2 readCellData(int startCellIndex);
}
