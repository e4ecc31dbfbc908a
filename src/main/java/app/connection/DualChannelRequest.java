/*
 * Enables or disables pairing on channels 1 and 2 of a multiplexed device through a ControllerApi
 * session. The device MAC is read from the inherited deviceIdSupplier when the Completable is
 * subscribed.
 */
package app.connection;

import java.util.function.Supplier;

import app.ble.multiplexer.ControllerApi;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;

final class DualChannelRequest extends SessionCommands {
    DualChannelRequest(Supplier<ControllerApi> sessionSupplier, Supplier<String> macAddressSupplier) {
        super(sessionSupplier, macAddressSupplier);
    }

    private static Throwable throwable() {
        return new IllegalStateException("Multiplexed device is not connected");
    }

    private CompletableSource pairBothChannels(boolean z, ControllerApi controllerApi) {
        String mac = (String) deviceIdSupplier.get();
        // A null MAC fails the whole Completable before either channel is touched.
        if (mac == null) {
            return Completable.error(() -> throwable());
        }
        // Both pairDevice calls are made when this chain is built, but the channel 2 Completable
        // is subscribed only after channel 1 completes. An error on channel 1 means channel 2
        // never runs.
        return Completable.complete().andThen(controllerApi.pairDevice(mac, 1, z)).andThen(controllerApi.pairDevice(mac, 2, z));
    }

    @Override
    public Completable setEnabled(final boolean z) {
        return sessionObservable().flatMapCompletable(api -> pairBothChannels(z, (ControllerApi) api));
    }
}
