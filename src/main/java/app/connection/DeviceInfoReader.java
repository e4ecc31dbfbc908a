/*
 * Implements BatteryController on a BoostSessionCallbacks session obtained from a supplier. Every
 * public operation except reset starts from sessionFlow, which reads the supplier again on each
 * subscription and errors with IllegalStateException when it returns null, and then chains one
 * session call. Request results and the configuration come back as a Single, refreshStatus as a
 * Completable, and the device name as a Maybe. reset instead looks the session up immediately,
 * throws if it is missing and passes it to closeOrRelease.
 */
package app.connection;

import app.boost.BoostSessionCallbacks;
import app.boost.BoostSessionConfiguration;
import app.peldevik.BatteryController;

import java.util.function.Supplier;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.SingleSource;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeEmitter;

final class DeviceInfoReader extends SessionReleaser implements BatteryController {
    private final Supplier<BoostSessionCallbacks> session;

    DeviceInfoReader(Supplier<BoostSessionCallbacks> sessionSupplier) {
        this.session = sessionSupplier;
    }

    /**
     * A null device name is never passed to Maybe.just. It takes the Maybe.empty() path instead.
     */
    private static MaybeSource maybe(BoostSessionCallbacks boostSessionCallbacks) {
        String deviceName = boostSessionCallbacks.getDeviceName();
        return deviceName == null ? Maybe.empty() : Maybe.just(deviceName);
    }

    private static SingleSource job(BoostSessionCallbacks boostSessionCallbacks) {
        // getSessionConfiguration is called when this mapping runs, and Single.just rejects null,
        // so a null configuration makes the Single fail with NullPointerException.
        return Single.just(boostSessionCallbacks.getSessionConfiguration());
    }

    private static SingleSource applyConfiguration(BoostSessionConfiguration boostSessionConfiguration, BoostSessionCallbacks boostSessionCallbacks) {
        return boostSessionCallbacks.sendConfiguration(boostSessionConfiguration);
    }

    /**
     * Errors rather than completing empty, so flatMapSingle callers see the missing-session
     * message instead of a generic no-element failure.
     */
    private void acceptSession(MaybeEmitter sessionEmitter) {
        BoostSessionCallbacks boostSessionCallbacks = this.session.get();
        if (boostSessionCallbacks != null) {
            sessionEmitter.onSuccess(boostSessionCallbacks);
        } else {
            sessionEmitter.onError(new IllegalStateException("Session does not exist anymore"));
        }
    }

    private Maybe sessionFlow() {
        return Maybe.create(sessionEmitter -> acceptSession(sessionEmitter));
    }

    @Override
    public void reset() {
        BoostSessionCallbacks boostSessionCallbacks = this.session.get();
        // reset throws synchronously instead of returning an error signal, unlike every other
        // method here.
        if (boostSessionCallbacks == null) {
            throw new IllegalStateException("Session does not exist anymore");
        }
        closeOrRelease(boostSessionCallbacks);
    }

    @Override
    public Single readStatus2() {
        // Both the session lookup and the result request happen on each subscription.
        return sessionFlow().flatMapSingle(callbacks -> ((BoostSessionCallbacks) callbacks).getRequestResult());
    }

    @Override
    public Completable createRequest() {
        return sessionFlow().flatMapCompletable(callbacks -> ((BoostSessionCallbacks) callbacks).refreshStatus());
    }

    @Override
    public Single sendRequest(final BoostSessionConfiguration boostSessionConfiguration) {
        // The configuration is captured by the lambda and sent unchanged on every subscription.
        return sessionFlow().flatMapSingle(callbacks -> applyConfiguration(boostSessionConfiguration, (BoostSessionCallbacks) callbacks));
    }

    @Override
    public Maybe getStatistics() {
        // flatMap keeps the result a Maybe, so a missing name completes empty while a missing
        // session still errors.
        return sessionFlow().flatMap(callbacks -> maybe((BoostSessionCallbacks) callbacks));
    }

    @Override
    public Single readSettings() {
        return sessionFlow().flatMapSingle(callbacks -> job((BoostSessionCallbacks) callbacks));
    }
}
