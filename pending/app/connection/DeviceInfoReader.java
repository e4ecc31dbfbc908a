package app.connection;

import app.boost.BoostSessionCallbacks;
import app.boost.BoostSessionConfiguration;
import booster.BoostController;

import java.util.function.Supplier;

import oc.a0_2;
import oc.b_2;
import oc.e0_2;
import oc.n_2;
import oc.r_2;

/**
 * Forwards boost requests to the BoostSessionCallbacks from the supplier, which is read again on
 * every request. A session that has gone away is reported rather than reused.
 */
final class DeviceInfoReader extends SessionReleaser implements BoostController {
    private final Supplier<BoostSessionCallbacks> session;

    DeviceInfoReader(Supplier<BoostSessionCallbacks> sessionSupplier) {
        this.session = sessionSupplier;
    }

    /**
     * A null device name is never passed to n_2.p. It takes the n_2.h() path instead.
     */
    private static r_2 maybe(BoostSessionCallbacks boostSessionCallbacks) {
        String deviceName = boostSessionCallbacks.getDeviceName();
        return deviceName == null ? n_2.h() : n_2.p(deviceName);
    }

    private static e0_2 job(BoostSessionCallbacks boostSessionCallbacks) {
        // The configuration is read from the callbacks when the request runs, not when the
        // controller is created.
        return a0_2.w(boostSessionCallbacks.getSessionConfiguration());
    }

    private static e0_2 applyConfiguration(BoostSessionConfiguration boostSessionConfiguration, BoostSessionCallbacks boostSessionCallbacks) {
        return boostSessionCallbacks.sendConfiguration(boostSessionConfiguration);
    }

    /**
     * A null session goes to f as an IllegalStateException and is never passed to b.
     */
    private void acceptSession(oc.o_2 sessionEmitter) {
        BoostSessionCallbacks boostSessionCallbacks = this.session.get();
        if (boostSessionCallbacks != null) {
            sessionEmitter.b(boostSessionCallbacks);
        } else {
            sessionEmitter.f(new IllegalStateException("Session does not exist anymore"));
        }
    }

    private n_2 sessionFlow() {
        return n_2.c(sessionEmitter -> acceptSession(sessionEmitter));
    }

    @Override
    public void closeSession() {
        // Fails fast with IllegalStateException if the session is gone, before anything is
        // released.
        BoostSessionCallbacks boostSessionCallbacks = this.session.get();
        if (boostSessionCallbacks == null) {
            throw new IllegalStateException("Session does not exist anymore");
        }
        closeOrRelease(boostSessionCallbacks);
    }

    @Override
    public a0_2 readStatus2() {
        return sessionFlow().n(callbacks -> ((BoostSessionCallbacks) callbacks).getRequestResult());
    }

    @Override
    public b_2 createRequest() {
        return sessionFlow().l(callbacks -> ((BoostSessionCallbacks) callbacks).getConnectionState());
    }

    @Override
    public a0_2 sendRequest(final BoostSessionConfiguration boostSessionConfiguration) {
        return sessionFlow().n(callbacks -> applyConfiguration(boostSessionConfiguration, (BoostSessionCallbacks) callbacks));
    }

    @Override
    public n_2 statistics() {
        return sessionFlow().k(callbacks -> maybe((BoostSessionCallbacks) callbacks));
    }

    @Override
    public a0_2 statistics2() {
        return sessionFlow().n(callbacks -> job((BoostSessionCallbacks) callbacks));
    }
}
