/*
 * Implements ContentBinder by looking up a ControllerApi from a supplier at subscription time and,
 * if one is present, subscribing to its readStatus Completable. A null session turns into an
 * IllegalStateException error on the returned Completable.
 */
package app.connection;

import java.util.function.Supplier;

import binding.ContentBinder;
import app.ble.multiplexer.ControllerApi;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;

public class ClientRequest implements ContentBinder {
    private final Supplier<ControllerApi> session;

    public ClientRequest(Supplier<ControllerApi> sessionSupplier) {
        this.session = sessionSupplier;
    }

    /**
     * Called once per subscription by Maybe.create. Signalling onError instead of onComplete makes
     * getBinding fail rather than complete silently when the session is gone.
     */
    private void acceptSession(MaybeEmitter sessionEmitter) {
        ControllerApi controllerApi = this.session.get();
        if (controllerApi != null) {
            sessionEmitter.onSuccess(controllerApi);
        } else {
            sessionEmitter.onError(new IllegalStateException("Session does not exist anymore"));
        }
    }

    private Maybe sessionFlow() {
        return Maybe.create(sessionEmitter -> acceptSession(sessionEmitter));
    }

    @Override
    public Completable getBinding() {
        return sessionFlow().flatMapCompletable(api -> ((ControllerApi) api).readStatus());
    }
}
