/*
 * Answers every command of the device interfaces it implements with an Rx source that ends in a
 * NotConnectedException once subscribed, while reset, refresh and close return at once and do
 * nothing. The static helpers build the failing Completable, Single and Maybe sources, and
 * buildConfigCommand builds its failing Observable inline. The class holds no state, so one
 * instance can be used through any of its interfaces.
 */
package app.connection;

import app.bluetooth.NotConnectedException;
import app.bluetooth.switcher.SwitcherController;
import app.boost.BoostSessionConfiguration;
import app.peldevik.BatteryCommands;
import app.peldevik.BatteryController;
import app.peldevik.SessionConfig;
import app.reflect.Temperature;
import app.voltmeter2.RetryPolicy;
import app.zalrevel.ZalrevelConnection;
import valbevex.BatteryDevice;

import java.time.LocalTime;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * What the component factory hands out for a directly connected device that has no address or is
 * not pinned: no session is ever opened for it. Every command fails with NotConnectedException,
 * and reset has nothing to close or connect.
 */
final class UnopenedSession implements BatteryDevice, ZalrevelConnection, BatteryCommands,
        SwitcherController, bms.ble.BatteryController, BatteryController, RetryPolicy {

    private static NotConnectedException notConnected() {
        return new NotConnectedException(null, null);
    }

    /**
     * Passing the method reference rather than an exception makes RxJava call notConnected on each
     * subscribe, so every subscriber gets its own exception and nothing is thrown until someone
     * subscribes.
     */
    private static Completable completable() {
        return Completable.error(UnopenedSession::notConnected);
    }

    /**
     * Returns a raw Single: it never emits a value, only the error, so the missing type argument
     * never reaches a subscriber.
     */
    private static Single single() {
        return Single.error(UnopenedSession::notConnected);
    }

    /**
     * A Maybe that ends in the error rather than completing empty, so readStatistics and
     * getStatistics report the missing link instead of an absent result.
     */
    private static Maybe maybe() {
        return Maybe.error(UnopenedSession::notConnected);
    }

    /**
     * No session was ever opened, so reset, refresh and close have nothing to release and finish
     * without any effect or exception.
     */
    @Override
    public void reset() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void close() {
    }

    @Override
    public Completable observeState() {
        return completable();
    }

    @Override
    public Completable observeVoltage() {
        return completable();
    }

    /**
     * connect fails too, so a caller trying to open a link gets the same NotConnectedException as
     * any other command.
     */
    @Override
    public Completable connect() {
        return completable();
    }

    @Override
    public Single readVoltage() {
        return single();
    }

    @Override
    public Single readEnergy() {
        return single();
    }

    @Override
    public Completable buildTimerCommand(long timerOnTime, long timerOffTime) {
        return completable();
    }

    @Override
    public Completable buildLoadCommand(boolean load) {
        return completable();
    }

    @Override
    public Completable buildReadCommand() {
        return completable();
    }

    @Override
    public Maybe readStatistics() {
        return maybe();
    }

    @Override
    public Single readSettings() {
        return single();
    }

    @Override
    public Completable buildResetCommand() {
        return completable();
    }

    /**
     * The only Observable-returning command fails the same way, through Observable.error with the
     * same supplier.
     */
    @Override
    public Observable buildConfigCommand(SessionConfig configuration) {
        return Observable.error(UnopenedSession::notConnected);
    }

    @Override
    public Completable setEnabled(boolean value) {
        return completable();
    }

    @Override
    public Completable scheduleSwitch(int inputIndex, int outputPort, LocalTime time) {
        return completable();
    }

    @Override
    public Completable readCellInfo() {
        return completable();
    }

    @Override
    public Completable readStatus() {
        return completable();
    }

    @Override
    public Single readHistory() {
        return single();
    }

    @Override
    public Completable readCell(int startCellIndex) {
        return completable();
    }

    @Override
    public Completable writeLimits(Temperature ratedChargeVoltage, Temperature ratedDischargeVoltage,
            Temperature ratedBalanceVoltage, Temperature ratedCapacity) {
        return completable();
    }

    @Override
    public Single readConfig() {
        return single();
    }

    @Override
    public Single readStatus2() {
        return single();
    }

    @Override
    public Maybe getStatistics() {
        return maybe();
    }

    @Override
    public Completable createRequest() {
        return completable();
    }

    @Override
    public Single sendRequest(BoostSessionConfiguration configuration) {
        return single();
    }
}
