package app.connection;

import java.util.function.Supplier;

import app.ble.multiplexer.ControllerApi;
import oc.b_2;
import oc.f_2;

final class DualChannelRequest extends SessionCommands {
    DualChannelRequest(Supplier<ControllerApi> sessionSupplier, Supplier<String> macAddressSupplier) {
        super(sessionSupplier, macAddressSupplier);
    }

    private static Throwable throwable() {
        return new IllegalStateException("Multiplexed device is not connected");
    }

    /**
     * With no MAC yet, neither channel is paired and the result is built from a "not connected"
     * IllegalStateException.
     */
    private f_2 pairBothChannels(boolean z, ControllerApi controllerApi) {
        String mac = (String) macAddressSupplier.get();
        if (mac == null) {
            return b_2.x(() -> throwable());
        }
        // Both pairDevice calls are made here, channel 1 first. Their results are chained in that
        // same order.
        return b_2.j().h(controllerApi.pairDevice(mac, 1, z)).h(controllerApi.pairDevice(mac, 2, z));
    }

    @Override
    public b_2 pair(final boolean z) {
        return sessionObservable().l(api -> pairBothChannels(z, (ControllerApi) api));
    }
}
