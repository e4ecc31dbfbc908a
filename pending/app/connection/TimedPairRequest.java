package app.connection;

import java.time.LocalTime;

import java.util.function.Supplier;

import oc.b_2;
import oc.f_2;
import oc.n_2;

import app.bluetooth.switcher.SmartSwitcher;
import app.bluetooth.switcher.SwitcherController;

/**
 * This class has no output id and always drives outputs 1 and 2 together, in that order. Compare
 * TimedRequest, which controls one output.
 */
final class TimedPairRequest extends SessionReleaser implements SwitcherController {
    private final Supplier<SmartSwitcher> session;

    TimedPairRequest(Supplier<SmartSwitcher> sessionSupplier) {
        this.session = sessionSupplier;
    }

    // applies to outputs 1 and 2, one after the other
    private static f_2 applyEnabledToBoth(boolean z, SmartSwitcher smartSwitcher) {
        // Both setOutput calls are made here, output 1 first. Their results are chained in the
        // same order.
        return b_2.j().h(smartSwitcher.setOutput(1, z)).h(smartSwitcher.setOutput(2, z));
    }

    /**
     * The same i, i2 and localTime go to both outputs. Output 1 is called first, then output 2.
     */
    private static f_2 applyTimeToBoth(int i, int i2, LocalTime localTime, SmartSwitcher smartSwitcher) {
        return b_2.j().h(smartSwitcher.setSwitchAction(1, i, i2, localTime)).h(smartSwitcher.setSwitchAction(2, i, i2, localTime));
    }

    /**
     * A null SmartSwitcher goes to f as an IllegalStateException and is never passed to b.
     */
    private void acceptSession(oc.o_2 sessionEmitter) {
        SmartSwitcher smartSwitcher = this.session.get();
        if (smartSwitcher != null) {
            sessionEmitter.b(smartSwitcher);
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
        SmartSwitcher smartSwitcher = this.session.get();
        if (smartSwitcher == null) {
            throw new IllegalStateException("Session does not exist anymore");
        }
        closeOrRelease(smartSwitcher);
    }

    @Override
    public b_2 connect() {
        return sessionFlow().l(switcher -> ((SmartSwitcher) switcher).connect());
    }

    @Override
    public b_2 setEnabled(final boolean z) {
        return sessionFlow().l(switcher -> applyEnabledToBoth(z, (SmartSwitcher) switcher));
    }

    @Override
    public b_2 setTime(final int i, final int i2, final LocalTime localTime) {
        return sessionFlow().l(switcher -> applyTimeToBoth(i, i2, localTime, (SmartSwitcher) switcher));
    }
}
