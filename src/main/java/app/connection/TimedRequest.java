/*
 * Implements SwitcherController for a single SmartSwitcher output whose number is fixed at
 * construction. Each control method goes through sessionFlow, which fetches the switcher from the
 * supplier on each subscription and errors with IllegalStateException when it is gone, and then
 * calls the switcher with outputId. reset does the lookup immediately, throws if the switcher is
 * missing and otherwise hands it to closeOrRelease.
 */
package app.connection;

import java.time.LocalTime;

import java.util.function.Supplier;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;

import app.bluetooth.switcher.SmartSwitcher;
import app.bluetooth.switcher.SwitcherController;
import io.reactivex.MaybeEmitter;

final class TimedRequest extends SessionReleaser implements SwitcherController {
    private final Supplier<SmartSwitcher> session;

    /**
     * Output number passed to every setOutput and setSwitchAction call, and it is not
     * range-checked here.
     */
    private final int outputId;

    TimedRequest(Supplier<SmartSwitcher> sessionSupplier, int i) {
        this.session = sessionSupplier;
        this.outputId = i;
    }

    private CompletableSource applyEnabled(boolean z, SmartSwitcher smartSwitcher) {
        return smartSwitcher.setOutput(this.outputId, z);
    }

    /**
     * Signals an error rather than completing empty, so a missing switcher never looks like a
     * finished command.
     */
    private void acceptSession(MaybeEmitter sessionEmitter) {
        SmartSwitcher smartSwitcher = this.session.get();
        if (smartSwitcher != null) {
            sessionEmitter.onSuccess(smartSwitcher);
        } else {
            sessionEmitter.onError(new IllegalStateException("Session does not exist anymore"));
        }
    }

    private CompletableSource applyTime(int i, int i2, LocalTime localTime, SmartSwitcher smartSwitcher) {
        // i, i2 and the time are forwarded in that order after the output number.
        return smartSwitcher.setSwitchAction(this.outputId, i, i2, localTime);
    }

    private Maybe sessionFlow() {
        return Maybe.create(sessionEmitter -> acceptSession(sessionEmitter));
    }

    @Override
    public void reset() {
        SmartSwitcher smartSwitcher = this.session.get();
        // Throws synchronously instead of returning an error signal like the other methods.
        if (smartSwitcher == null) {
            throw new IllegalStateException("Session does not exist anymore");
        }
        closeOrRelease(smartSwitcher);
    }

    @Override
    public Completable connect() {
        // connect2 takes no output number, so outputId has no effect on this call.
        return sessionFlow().flatMapCompletable(switcher -> ((SmartSwitcher) switcher).connect2());
    }

    @Override
    public Completable setEnabled(final boolean z) {
        return sessionFlow().flatMapCompletable(switcher -> applyEnabled(z, (SmartSwitcher) switcher));
    }

    @Override
    public Completable scheduleSwitch(final int i, final int i2, final LocalTime localTime) {
        return sessionFlow().flatMapCompletable(switcher -> applyTime(i, i2, localTime, (SmartSwitcher) switcher));
    }
}
