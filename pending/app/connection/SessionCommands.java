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

import oc.a0_2;
import oc.b_2;
import oc.n_2;
import oc.o_2;
import oc.t_2;
import oc.w_2;

/**
 * One stub for several device command interfaces. Every command resolves the session when
 * subscribed and then fails with UnsupportedOperationException; only reset does real work.
 */
class SessionCommands implements BatteryDevice, BatteryCommands,
        BatteryController, bms.ble.BatteryController,
        SwitcherController, VoltmeterCommands {

    protected final Supplier deviceIdSupplier;
    private final Supplier sessionSupplier;


    SessionCommands(Supplier sessionSupplier, Supplier deviceIdSupplier) {
        this.sessionSupplier = sessionSupplier;
        this.deviceIdSupplier = deviceIdSupplier;
    }

    /**
     * Errors with IllegalStateException if the supplier yields null, otherwise with
     * UnsupportedOperationException. The session itself is never used.
     */
    private b_2 completable() {
        return sessionObservable().m(
                d -> unsupportedCompletable((ControllerApi) d)).M();
    }

    private a0_2 single() {
        return sessionObservable().m(
                d -> unsupportedSingle((ControllerApi) d)).a0();
    }

    private t_2 unsupported() {
        return t_2.B(SessionCommands::unsupportedException);
    }

    private w_2 unsupportedCompletable(ControllerApi api) {
        return unsupported();
    }

    private w_2 unsupportedSingle(ControllerApi api) {
        return unsupported();
    }

    private static Throwable unsupportedException() {
        return new UnsupportedOperationException("Operation is not supported");
    }

    /**
     * The supplier is read inside the emitter callback, not when sessionObservable is built, so
     * the check reflects the session at subscription time.
     */
    private void subscribeToSession(o_2 emitter) {
        ControllerApi session = (ControllerApi) sessionSupplier.get();
        if (session != null) {
            emitter.b(session);
        } else {
            emitter.f(new IllegalStateException("Session does not exist anymore"));
        }
    }

    protected final n_2 sessionObservable() {
        return n_2.c((emitter) -> subscribeToSession(emitter));
    }

    /**
     * Throws synchronously, unlike the commands: IllegalStateException when the session or the
     * logical id is null; otherwise the session forgets that logical id.
     */
    @Override
    public void reset() {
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

    @Override
    public b_2 observeState() {
        return completable();
    }

    @Override
    public a0_2 readStatus2() {
        return single();
    }

    @Override
    public b_2 observeVoltage() {
        return completable();
    }

    @Override
    public a0_2 readEnergy() {
        return single();
    }

    @Override
    public b_2 createRequest() {
        return completable();
    }

    @Override
    public b_2 readCellInfo() {
        return completable();
    }

    @Override
    public a0_2 sendRequest(BoostSessionConfiguration config) {
        return single();
    }

    @Override
    public b_2 readStatus() {
        return completable();
    }

    @Override
    public b_2 connect() {
        return completable();
    }

    @Override
    public b_2 buildTimerCommand(long timeOn, long timeOff) {
        return completable();
    }

    @Override
    public n_2 getStatistics() {
        return completable().R();
    }

    @Override
    public b_2 buildLoadCommand(boolean enabled) {
        return completable();
    }

    @Override
    public b_2 buildReadCommand() {
        return completable();
    }

    @Override
    public a0_2 readHistory() {
        return single();
    }

    @Override
    public n_2 readStatistics() {
        return completable().R();
    }

    @Override
    public a0_2 readVoltage() {
        return single();
    }

    @Override
    public b_2 buildResetCommand() {
        return completable();
    }

    @Override
    public b_2 readCell(int index) {
        return completable();
    }

    @Override
    public t_2 buildConfigCommand(SessionConfig config) {
        return completable().T();
    }

    @Override
    public b_2 setEnabled(boolean enabled) {
        return completable();
    }

    @Override
    public b_2 writeLimits(Temperature lowFan, Temperature highFan, Temperature absWarning, Temperature absCutoff) {
        return completable();
    }

    @Override
    public a0_2 readSettings() {
        return single();
    }

    @Override
    public a0_2 readConfig() {
        return single();
    }

    @Override
    public b_2 scheduleSwitch(int socket, int value, LocalTime time) {
        return completable();
    }
}
