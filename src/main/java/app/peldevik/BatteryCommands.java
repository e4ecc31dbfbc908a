/*
 * Declares the command set for a battery link: voltage, energy, settings and statistics reads,
 * Completable builders for timer, load, read and reset commands, and an Observable configuration
 * command. readStatistics returns a Maybe, so it may complete without any value.
 */
package app.peldevik;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

public interface BatteryCommands {

    void close();

    Single<Long> readVoltage();

    Single readEnergy();

    Completable buildTimerCommand(long timerOnTime, long timerOffTime);

    Completable buildLoadCommand(boolean load);

    /** The hub server's names: setLoad is buildLoadCommand, refresh is close (the reset). */
    default Completable setLoad(boolean load) { return buildLoadCommand(load); }

    default void refresh() { close(); }

    Completable buildReadCommand();

    Maybe readStatistics();

    Single readSettings();

    Completable buildResetCommand();

    Observable<?> buildConfigCommand(SessionConfig configuration);

}
