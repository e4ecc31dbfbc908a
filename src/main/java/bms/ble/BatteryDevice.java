/*
 * Declares one battery session over BLE. Reads and the limits write run asynchronously and return
 * an RxJava Completable or Single, and attachListener registers the SessionCallbacks that receive
 * connection changes.
 */
package bms.ble;

import app.bluetooth.BluetoothSession;

import app.bluetooth.SessionCallbacks;

import app.reflect.Temperature;

import io.reactivex.Single;
import io.reactivex.Completable;

public interface BatteryDevice extends BluetoothSession {
    Completable readDeviceInfo();

    Single readProtocolStatus();

    Completable writeDeviceLimits(Temperature ratedChargeVoltage, Temperature ratedDischargeVoltage, Temperature ratedBalacneVoltage, Temperature ratedCapacity);

    void attachListener(SessionCallbacks bleSessionListener);

    Completable readCellSettings();

    Completable readStatusData();

    Single readHistoryData();

    Completable readCellData(int startCellIndex);
}
