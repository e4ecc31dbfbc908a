/*
 * Builds a Completable that, on subscription, gets the ControllerApi session and the device MAC
 * and calls connect with the MAC and the flag. A missing MAC gives an IllegalStateException error
 * instead.
 */
package app.connection;

import java.util.function.Supplier;

import app.ble.multiplexer.ControllerApi;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;

final class MultiplexedDeviceRequest extends SessionCommands {
    MultiplexedDeviceRequest(Supplier<ControllerApi> sessionSupplier, Supplier<String> macAddressSupplier) {
        super(sessionSupplier, macAddressSupplier);
    }

    private static Throwable throwable() {
        return new IllegalStateException("Multiplexed device is not connected");
    }

    private CompletableSource connectMultiplexed(boolean z, ControllerApi controllerApi) {
        String mac = (String) deviceIdSupplier.get();
        if (mac == null) {
            return Completable.error(() -> throwable());
        }
        // The flag is passed through unchanged, and the only check on the MAC is the null test
        // above.
        return controllerApi.connect(mac, z);
    }

    @Override
    public Completable buildLoadCommand(final boolean z) {
        return sessionObservable().flatMapCompletable(api -> connectMultiplexed(z, (ControllerApi) api));
    }
}
