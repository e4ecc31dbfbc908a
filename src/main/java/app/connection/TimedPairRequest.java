/*
 * Implements SwitcherController for both outputs of a SmartSwitcher at once, with the switcher
 * fetched from a supplier. connect, setEnabled and scheduleSwitch go through sessionFlow, which
 * reads the supplier again on each subscription and errors when it returns null. The two helpers
 * then chain output 1 before output 2. reset fetches the switcher directly and passes it to
 * closeOrRelease.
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

final class TimedPairRequest extends SessionReleaser implements SwitcherController {
    private final Supplier<SmartSwitcher> session;

    TimedPairRequest(Supplier<SmartSwitcher> sessionSupplier) {
        this.session = sessionSupplier;
    }

    // applies to outputs 1 and 2, one after the other
    private static CompletableSource applyEnabledToBoth(boolean z, SmartSwitcher smartSwitcher) {
        // setOutput is called for both outputs when the chain is built, but the output 2
        // Completable is subscribed only after output 1 completes, and an error on output 1 skips
        // output 2.
        return Completable.complete().andThen(smartSwitcher.setOutput(1, z)).andThen(smartSwitcher.setOutput(2, z));
    }

    private static CompletableSource applyTimeToBoth(int i, int i2, LocalTime localTime, SmartSwitcher smartSwitcher) {
        // Both outputs receive the same i, i2 and time values, and output 2 is scheduled only
        // after output 1 succeeds.
        return Completable.complete().andThen(smartSwitcher.setSwitchAction(1, i, i2, localTime)).andThen(smartSwitcher.setSwitchAction(2, i, i2, localTime));
    }

    private void acceptSession(MaybeEmitter sessionEmitter) {
        SmartSwitcher smartSwitcher = this.session.get();
        if (smartSwitcher != null) {
            sessionEmitter.onSuccess(smartSwitcher);
        } else {
            sessionEmitter.onError(new IllegalStateException("Session does not exist anymore"));
        }
    }

    private Maybe sessionFlow() {
        return Maybe.create(sessionEmitter -> acceptSession(sessionEmitter));
    }

    @Override
    public void reset() {
        SmartSwitcher smartSwitcher = this.session.get();
        // Throws on the calling thread, while the other methods report a missing switcher as an
        // error signal.
        if (smartSwitcher == null) {
            throw new IllegalStateException("Session does not exist anymore");
        }
        closeOrRelease(smartSwitcher);
    }

    @Override
    public Completable connect() {
        // connect2 takes no output number, so this call is the same as in the single-output
        // controller.
        return sessionFlow().flatMapCompletable(switcher -> ((SmartSwitcher) switcher).connect2());
    }

    @Override
    public Completable setEnabled(final boolean z) {
        return sessionFlow().flatMapCompletable(switcher -> applyEnabledToBoth(z, (SmartSwitcher) switcher));
    }

    @Override
    public Completable scheduleSwitch(final int i, final int i2, final LocalTime localTime) {
        return sessionFlow().flatMapCompletable(switcher -> applyTimeToBoth(i, i2, localTime, (SmartSwitcher) switcher));
    }
}
