/*
 * Implements BatteryController over a BatteryDevice session taken from a supplier. Each read or
 * write returns a deferred Rx type built on sessionFlow, which fetches the session once per
 * subscription and fails with IllegalStateException when it is gone. The chosen BatteryDevice call
 * then supplies the Completable or Single. readConfig also reduces the protocol status list to its
 * smallest value, and reset fetches the session right away and hands it to closeOrRelease.
 */
package app.connection;

import bms.ble.BatteryController;
import bms.ble.BatteryDevice;


import java.util.List;
import java.util.function.Supplier;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;

import app.reflect.Temperature;
import io.reactivex.MaybeEmitter;

final class StatusProvider extends SessionReleaser implements BatteryController {
    private final Supplier<BatteryDevice> session;

    StatusProvider(Supplier<BatteryDevice> sessionSupplier) {
        this.session = sessionSupplier;
    }

    // Integer.MAX_VALUE when the list is empty
    private static Integer lowestValue(List<Integer> list) {
        // Example: [7, 3, 9] gives 3. A null element makes the comparison throw
        // NullPointerException.
        return (Integer) list.stream().min(Integer::compareTo).orElse(Integer.MAX_VALUE);
    }

    /**
     * Runs once per subscription. It signals an error rather than completing empty, so
     * flatMapCompletable cannot finish as a silent success without a session.
     */
    private void acceptSession(MaybeEmitter sessionEmitter) {
        BatteryDevice batteryDevice = this.session.get();
        if (batteryDevice != null) {
            sessionEmitter.onSuccess(batteryDevice);
        } else {
            sessionEmitter.onError(new IllegalStateException("Session does not exist anymore"));
        }
    }

    private static CompletableSource writeDeviceLimits(Temperature temperature, Temperature temperature2, Temperature temperature3, Temperature temperature4, BatteryDevice batteryDevice) {
        return batteryDevice.writeDeviceLimits(temperature, temperature2, temperature3, temperature4);
    }

    private static CompletableSource readCellData(int i, BatteryDevice batteryDevice) {
        return batteryDevice.readCellData(i);
    }

    private Maybe sessionFlow() {
        return Maybe.create(sessionEmitter -> acceptSession(sessionEmitter));
    }

    @Override
    public void reset() {
        BatteryDevice batteryDevice = this.session.get();
        // Throws synchronously, unlike the read and write methods, which report a missing session
        // through their error signal.
        if (batteryDevice == null) {
            throw new IllegalStateException("Session does not exist anymore");
        }
        closeOrRelease(batteryDevice);
    }

    @Override
    public Completable observeState() {
        return sessionFlow().flatMapCompletable(device -> ((BatteryDevice) device).readDeviceInfo());
    }

    @Override
    public Completable readCellInfo() {
        return sessionFlow().flatMapCompletable(device -> ((BatteryDevice) device).readCellSettings());
    }

    @Override
    public Completable readStatus() {
        return sessionFlow().flatMapCompletable(device -> ((BatteryDevice) device).readStatusData());
    }

    @Override
    public Single readHistory() {
        return sessionFlow().flatMapSingle(device -> ((BatteryDevice) device).readHistoryData());
    }

    @Override
    public Completable readCell(final int i) {
        // The index is captured and passed unchanged, and its range is not checked here.
        return sessionFlow().flatMapCompletable(device -> readCellData(i, (BatteryDevice) device));
    }

    @Override
    public Completable writeLimits(final Temperature temperature, final Temperature temperature2, final Temperature temperature3, final Temperature temperature4) {
        // The four temperatures are captured by the lambda and passed in the order given on every
        // subscription.
        return sessionFlow().flatMapCompletable(device -> writeDeviceLimits(temperature, temperature2, temperature3, temperature4, (BatteryDevice) device));
    }

    @Override
    public Single readConfig() {
        // The map runs only after readProtocolStatus succeeds. An empty list maps to
        // Integer.MAX_VALUE rather than failing.
        return sessionFlow().flatMapSingle(device -> ((BatteryDevice) device).readProtocolStatus()).map(values -> lowestValue((List) values));
    }
}
