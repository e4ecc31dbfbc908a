package app.connection;

import java.util.function.Supplier;

import binding.ContentBinder;
import app.ble.multiplexer.ControllerApi;
import oc.b_2;
import oc.n_2;

/**
 * Unlike the other session wrappers here, this class has no closeSession. It only reads status
 * from the ControllerApi, which is fetched from the supplier on each request.
 */
public class ClientRequest implements ContentBinder {
    private final Supplier<ControllerApi> session;

    public ClientRequest(Supplier<ControllerApi> sessionSupplier) {
        this.session = sessionSupplier;
    }

    /**
     * A null ControllerApi is reported to f as an IllegalStateException rather than passed on to
     * b.
     */
    private void acceptSession(oc.o_2 sessionEmitter) {
        ControllerApi controllerApi = this.session.get();
        if (controllerApi != null) {
            sessionEmitter.b(controllerApi);
        } else {
            sessionEmitter.f(new IllegalStateException("Session does not exist anymore"));
        }
    }

    private n_2 sessionFlow() {
        return n_2.c(sessionEmitter -> acceptSession(sessionEmitter));
    }

    @Override
    public b_2 getBinding() {
        return sessionFlow().l(api -> ((ControllerApi) api).readStatus());
    }
}
