package app.connection;

import java.util.function.Supplier;

import voltmeter.VoltmeterController;
import app.voltmeter2.VoltmeterListener;

/**
 * This class offers only closeSession. The voltmeter session is fetched from the supplier at close
 * time.
 */
final class SessionBase extends SessionReleaser implements VoltmeterController {
    private final Supplier<VoltmeterListener> session;

    SessionBase(Supplier<VoltmeterListener> sessionSupplier) {
        this.session = sessionSupplier;
    }

    @Override
    public void closeSession() {
        // A missing session throws IllegalStateException instead of being ignored.
        VoltmeterListener voltmeterListener = this.session.get();
        if (voltmeterListener == null) {
            throw new IllegalStateException("Session does not exist anymore");
        }
        closeOrRelease(voltmeterListener);
    }
}
