/*
 * Bridges ZalrevelConnection to a ZalrevelSession read from a supplier on each call. connect
 * defers the lookup until subscription and delegates to the session's connectCompletable, failing
 * with IllegalStateException when the supplier returns null. reset looks the session up at once,
 * throws the same exception when it is gone, and otherwise passes it to the inherited
 * closeOrRelease.
 */
package app.connection;

import app.zalrevel.ZalrevelConnection;
import app.zalrevel.ZalrevelSession;

import java.util.function.Supplier;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;

/**
 * Zalrevel commands over a supplied session that may no longer exist.
 */
public class ZalrevelSessionCommands extends SessionReleaser implements ZalrevelConnection {

    private final Supplier sessionSupplier;

    ZalrevelSessionCommands(Supplier sessionSupplier) {
        this.sessionSupplier = sessionSupplier;
    }

    private void subscribeToSession(MaybeEmitter emitter) {
        ZalrevelSession session = (ZalrevelSession) sessionSupplier.get();
        if(session != null) {
            emitter.onSuccess(session);
            return;
        }
        emitter.onError(new IllegalStateException("Session does not exist anymore"));
    }

    private Maybe sessionObservable() {
        // Maybe.create runs subscribeToSession for each subscriber, so each subscription reads the
        // supplier again.
        return Maybe.create((emitter) -> subscribeToSession(emitter));
    }

    @Override
    public void reset() {
        ZalrevelSession session = (ZalrevelSession) sessionSupplier.get();
        if (session != null) {
            closeOrRelease(session);
            return;
        }
        throw new IllegalStateException("Session does not exist anymore");
    }

    @Override
    public Completable connect() {
        return sessionObservable().flatMapCompletable((o) -> {
            return ((ZalrevelSession)o).connectCompletable();
        });
    }
    
}
