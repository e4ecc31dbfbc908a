/*
 * Implements RetryPolicy through reset alone. It reads the VoltmeterListener session from its
 * supplier and passes it to the inherited closeOrRelease, throwing IllegalStateException at once
 * if the supplier returns null.
 */
package app.connection;

import java.util.function.Supplier;

import app.voltmeter2.RetryPolicy;
import app.voltmeter2.VoltmeterListener;

final class SessionBase extends SessionReleaser implements RetryPolicy {
    private final Supplier<VoltmeterListener> session;

    SessionBase(Supplier<VoltmeterListener> sessionSupplier) {
        this.session = sessionSupplier;
    }

    @Override
    public void reset() {
        VoltmeterListener voltmeterListener = this.session.get();
        if (voltmeterListener == null) {
            throw new IllegalStateException("Session does not exist anymore");
        }
        closeOrRelease(voltmeterListener);
    }
}
