package bms.ble;

import app.reflect.Temperature;

import io.reactivex.Single;
import io.reactivex.Completable;

/**
 * Every read and write returns an Completable or Single rather than a plain value.
 */
public interface BatteryController {
    void reset();

    /** The hub server's name for reset. */
    default void refresh() { reset(); }

    Completable observeState();

    Completable readCellInfo();

    Completable readStatus();

    Single readHistory();

    Completable readCell(int startCellIndex);

    Completable writeLimits(Temperature ratedChargeVoltage, Temperature ratedDischargeVoltage, Temperature ratedBalacneVoltage, Temperature ratedCapacity);

    Single readConfig();
}
