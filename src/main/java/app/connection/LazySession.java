/*
 * Implements the battery commands by looking the session up through the supplier each time a
 * request is subscribed to, not when it is built. A null session makes the request fail with
 * IllegalStateException, and close throws that exception at once. Each command wraps the matching
 * BatteryDevice call in the Maybe from sessionFlow.
 */
package app.connection;

import app.peldevik.BatteryCommands;
import app.peldevik.BatteryDevice;
import app.peldevik.SessionConfig;

import java.util.Optional;
import java.util.function.Supplier;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Peldevik commands over the controller's own session, which the supplier looks up again on every
 * request. A session that has gone away is reported rather than reused.
 */
final class LazySession extends SessionReleaser implements BatteryCommands {
    /**
     * Called anew on each subscription and in close, so a session replaced or dropped after
     * construction is seen by the next request.
     */
    private final Supplier<BatteryDevice> session;

    LazySession(Supplier<BatteryDevice> sessionSupplier) {
        this.session = sessionSupplier;
    }

    /**
     * Emits either the current session or an error, so the resulting Maybe never completes empty.
     */
    private void acceptSession(MaybeEmitter sessionEmitter) {
        BatteryDevice batteryDevice = this.session.get();
        if (batteryDevice != null) {
            sessionEmitter.onSuccess(batteryDevice);
        } else {
            sessionEmitter.onError(new IllegalStateException("Session does not exist anymore"));
        }
    }

    private Maybe<BatteryDevice> sessionFlow() {
        return Maybe.create(sessionEmitter -> acceptSession(sessionEmitter));
    }

    /**
     * The device model the session read while connecting; empty until it has.
     */
    private static Maybe deviceInfo(BatteryDevice batteryDevice) {
        Optional model = batteryDevice.findProfile();
        return model.isPresent() ? Maybe.just(model.get()) : Maybe.empty();
    }

    @Override
    public void close() {
        // Unlike the commands, close looks the session up eagerly and throws directly instead of
        // through a stream.
        BatteryDevice batteryDevice = this.session.get();
        if (batteryDevice == null) {
            throw new IllegalStateException("Session does not exist anymore");
        }
        closeOrRelease(batteryDevice);
    }

    @Override
    public Single readVoltage() {
        // The lookup happens per subscription, so resubscribing to a returned Single runs against
        // whatever session the supplier gives then.
        return sessionFlow().flatMapSingle(BatteryDevice::readVoltage);
    }

    /**
     * The configuration the session holds, read when the request runs.
     */
    @Override
    public Single readEnergy() {
        return sessionFlow().flatMapSingle(device -> Single.just(device.getConfiguration()));
    }

    @Override
    public Completable buildTimerCommand(long timerOnTime, long timerOffTime) {
        return sessionFlow().flatMapCompletable(device -> device.buildTimerCommand(timerOnTime, timerOffTime));
    }

    @Override
    public Completable buildLoadCommand(boolean load) {
        return sessionFlow().flatMapCompletable(device -> device.buildLoadCommand(load));
    }

    @Override
    public Completable buildReadCommand() {
        return sessionFlow().flatMapCompletable(BatteryDevice::buildReadCommand);
    }

    @Override
    public Maybe readStatistics() {
        // An empty result means the session exists but has no profile yet; a missing session is an
        // error instead.
        return sessionFlow().flatMap(LazySession::deviceInfo);
    }

    @Override
    public Single readSettings() {
        return sessionFlow().flatMapSingle(BatteryDevice::readSettings);
    }

    @Override
    public Completable buildResetCommand() {
        return sessionFlow().flatMapCompletable(BatteryDevice::buildResetCommand);
    }

    @Override
    public Observable buildConfigCommand(SessionConfig configuration) {
        return sessionFlow().flatMapObservable(device -> device.buildConfigCommand(configuration));
    }
}
