/*
 * Implements BatteryDevice on top of a BatteryReader that is fetched from a supplier each time it
 * is needed. Each read method wraps that lookup in a Maybe, so nothing is fetched until
 * subscription, and a missing session becomes an IllegalStateException error signal instead of a
 * thrown exception. Once the reader is found, observeState asks it for the larger measurement
 * collection and observeVoltage asks for the four-field list. reset looks the reader up straight
 * away and hands it to the inherited closeOrRelease.
 */
package app.connection;

import java.util.Collection;
import java.util.function.Supplier;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;

import valbevex.BatteryReader;
import valbevex.MeasurementType;
import valbevex.BatteryDevice;

import collections.CollectionUtils;
import io.reactivex.MaybeEmitter;

final class BatteryFieldsReader extends SessionReleaser implements BatteryDevice {
    /**
     * Holds the four basic measurement types plus Temperature, FullChargeCapacity,
     * RemainingCapacity, Cycles and DesignedCapacity, and it is used only by observeState.
     */
    private static final Collection<MeasurementType> fullFields;
    /**
     * StateOfCharge, Amperage, Voltage and RemainingTime, given to listOf in that order, and used
     * only by observeVoltage.
     */
    private static final Collection<MeasurementType> basicFields;
    private final Supplier<BatteryReader> session;

    static {
        MeasurementType measurementType = MeasurementType.StateOfCharge;
        MeasurementType measurementType2 = MeasurementType.Amperage;
        MeasurementType measurementType3 = MeasurementType.Voltage;
        MeasurementType measurementType4 = MeasurementType.RemainingTime;
        basicFields = CollectionUtils.listOf(measurementType, measurementType2, measurementType3, measurementType4);
        fullFields = CollectionUtils.setOf(measurementType, measurementType2, measurementType3, MeasurementType.Temperature, MeasurementType.FullChargeCapacity, MeasurementType.RemainingCapacity, measurementType4, MeasurementType.Cycles, MeasurementType.DesignedCapacity);
    }

    BatteryFieldsReader(Supplier<BatteryReader> sessionSupplier) {
        this.session = sessionSupplier;
    }

    private static CompletableSource readFullFields(BatteryReader batteryReader) {
        return batteryReader.readCellVoltages(fullFields);
    }

    private static CompletableSource readBasicFields(BatteryReader batteryReader) {
        return batteryReader.readCellVoltages(basicFields);
    }

    /**
     * Runs once per subscription. A null from the supplier means the session is gone, so the
     * emitter errors instead of completing empty, because an empty Maybe would let
     * flatMapCompletable finish as a silent success.
     */
    private void acceptSession(MaybeEmitter sessionEmitter) {
        BatteryReader batteryReader = this.session.get();
        if (batteryReader != null) {
            sessionEmitter.onSuccess(batteryReader);
        } else {
            sessionEmitter.onError(new IllegalStateException("Session does not exist anymore"));
        }
    }

    private Maybe sessionFlow() {
        return Maybe.create(sessionEmitter -> acceptSession(sessionEmitter));
    }

    @Override
    public void reset() {
        BatteryReader batteryReader = this.session.get();
        // Unlike the read methods, reset throws directly on the caller's thread when the session
        // is missing.
        if (batteryReader == null) {
            throw new IllegalStateException("Session does not exist anymore");
        }
        closeOrRelease(batteryReader);
    }

    @Override
    public Completable observeState() {
        // The supplier is consulted only when the returned Completable is subscribed, and each new
        // subscription looks the reader up again.
        return sessionFlow().flatMapCompletable(reader -> readFullFields((BatteryReader) reader));
    }

    @Override
    public Completable observeVoltage() {
        return sessionFlow().flatMapCompletable(reader -> readBasicFields((BatteryReader) reader));
    }
}
