/*
 * Implements battery, switcher and voltmeter command interfaces on top of a multiplexer controller
 * session read from a supplier. Each query or command resolves the session at subscription through
 * sessionObservable and then fails with UnsupportedOperationException, so callers get an error
 * signal instead of a result; a missing session gives IllegalStateException instead. reset, which
 * refresh and close also call, is the only operation that acts: it tells the controller to forget
 * the logical ID from deviceIdSupplier. Both suppliers are read on each call, so a session that
 * disappears after construction is detected.
 */
package app.connection;

import app.ble.multiplexer.ControllerApi;
import app.boost.BoostSessionConfiguration;
import app.bluetooth.switcher.SwitcherController;
import app.peldevik.BatteryCommands;
import app.peldevik.BatteryController;
import app.peldevik.SessionConfig;
import app.reflect.Temperature;
import app.voltmeter2.VoltmeterCommands;
import valbevex.BatteryDevice;

import java.time.LocalTime;

import java.util.function.Supplier;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

class SessionCommands implements BatteryDevice, BatteryCommands,
        BatteryController, bms.ble.BatteryController,
        SwitcherController, VoltmeterCommands {

    /**
     * Supplies the logical device ID string that reset passes to the controller's forget; null
     * means it is not connected.
     */
    protected final Supplier deviceIdSupplier;
    /**
     * Returns the current ControllerApi or null.
     */
    private final Supplier sessionSupplier;


    SessionCommands(Supplier sessionSupplier, Supplier deviceIdSupplier) {
        this.sessionSupplier = sessionSupplier;
        this.deviceIdSupplier = deviceIdSupplier;
    }

    private Completable completable() {
        // The session check happens first, so a missing session fails with IllegalStateException;
        // otherwise the stream ends in UnsupportedOperationException.
        return sessionObservable().flatMapObservable(
                d -> unsupportedCompletable((ControllerApi) d)).ignoreElements();
    }

    private Single single() {
        // singleOrError passes the upstream error through, so the Single never emits a value.
        return sessionObservable().flatMapObservable(
                d -> unsupportedSingle((ControllerApi) d)).singleOrError();
    }

    private Observable unsupported() {
        // The error supplier creates a new exception for each subscriber.
        return Observable.error(SessionCommands::unsupportedException);
    }

    /**
     * The controller is ignored; only the error matters.
     */
    private ObservableSource unsupportedCompletable(ControllerApi api) {
        return unsupported();
    }

    private ObservableSource unsupportedSingle(ControllerApi api) {
        return unsupported();
    }

    private static Throwable unsupportedException() {
        return new UnsupportedOperationException("Operation is not supported");
    }

    private void subscribeToSession(MaybeEmitter emitter) {
        // Runs once per subscription, and each subscription ends in exactly one onSuccess or
        // onError, never empty completion.
        ControllerApi session = (ControllerApi) sessionSupplier.get();
        if (session != null) {
            emitter.onSuccess(session);
        } else {
            emitter.onError(new IllegalStateException("Session does not exist anymore"));
        }
    }

    protected final Maybe sessionObservable() {
        return Maybe.create((emitter) -> subscribeToSession(emitter));
    }

    /** Each command interface's refresh is this reset. */
    @Override
    public void refresh() {
        reset();
    }

    @Override
    public void reset() {
        // The checks run in order and throw synchronously. With a session present but a null ID,
        // the result is "Multiplexed device is not connected".
        ControllerApi session = (ControllerApi) sessionSupplier.get();
        if (session != null) {
            String logicalId = (String) deviceIdSupplier.get();
            if (logicalId != null) {
                session.forget(logicalId);
                return;
            }
            throw new IllegalStateException("Multiplexed device is not connected");
        }
        throw new IllegalStateException("Session does not exist anymore");
    }

    /**
     * BatteryCommands' name for reset.
     */
    @Override
    public void close() {
        reset();
    }

    @Override
    public Completable observeState() {
        return completable();
    }

    @Override
    public Single readStatus2() {
        return single();
    }

    @Override
    public Completable observeVoltage() {
        return completable();
    }

    @Override
    public Single readEnergy() {
        return single();
    }

    @Override
    public Completable createRequest() {
        return completable();
    }

    @Override
    public Completable readCellInfo() {
        return completable();
    }

    @Override
    public Single sendRequest(BoostSessionConfiguration config) {
        return single();
    }

    @Override
    public Completable readStatus() {
        return completable();
    }

    @Override
    public Completable connect() {
        return completable();
    }

    @Override
    public Completable buildTimerCommand(long timeOn, long timeOff) {
        return completable();
    }

    @Override
    public Maybe getStatistics() {
        // toMaybe on an erroring Completable only errors; no value is emitted.
        return completable().toMaybe();
    }

    @Override
    public Completable buildLoadCommand(boolean enabled) {
        return completable();
    }

    @Override
    public Completable buildReadCommand() {
        return completable();
    }

    @Override
    public Single readHistory() {
        return single();
    }

    @Override
    public Maybe readStatistics() {
        return completable().toMaybe();
    }

    @Override
    public Single readVoltage() {
        return single();
    }

    @Override
    public Completable buildResetCommand() {
        return completable();
    }

    @Override
    public Completable readCell(int index) {
        return completable();
    }

    @Override
    public Observable buildConfigCommand(SessionConfig config) {
        // The Observable never emits items and only terminates with the error.
        return completable().toObservable();
    }

    @Override
    public Completable setEnabled(boolean enabled) {
        return completable();
    }

    @Override
    public Completable writeLimits(Temperature lowFan, Temperature highFan, Temperature absWarning, Temperature absCutoff) {
        return completable();
    }

    @Override
    public Single readSettings() {
        return single();
    }

    @Override
    public Single readConfig() {
        return single();
    }

    @Override
    public Completable scheduleSwitch(int socket, int value, LocalTime time) {
        return completable();
    }
}
