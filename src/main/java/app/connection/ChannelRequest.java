/*
 * Sends a pairDevice command for one channel, fixed at construction, through a ControllerApi
 * session. The session comes from the inherited sessionObservable, and the device MAC is read from
 * the inherited deviceIdSupplier at subscription time.
 */
package app.connection;

import java.util.function.Supplier;

import app.ble.multiplexer.ControllerApi;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;

final class ChannelRequest extends SessionCommands {
    private final int channel;

    ChannelRequest(Supplier<ControllerApi> sessionSupplier, Supplier<String> macAddressSupplier, int i) {
        super(sessionSupplier, macAddressSupplier);
        this.channel = i;
    }

    private static Throwable throwable() {
        return new IllegalStateException("Multiplexed device is not connected");
    }

    private CompletableSource pairChannel(boolean z, ControllerApi controllerApi) {
        // The MAC is read on each subscription, so a MAC that has become null since the request
        // was built still takes the error path.
        String mac = (String) deviceIdSupplier.get();
        if (mac != null) {
            return controllerApi.pairDevice(mac, this.channel, z);
        }
        // Completable.error with a supplier creates the exception only when this branch is
        // subscribed.
        return Completable.error(() -> throwable());
    }

    @Override
    public Completable setEnabled(final boolean z) {
        return sessionObservable().flatMapCompletable(api -> pairChannel(z, (ControllerApi) api));
    }
}
