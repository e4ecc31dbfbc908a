package licensing;

import device.HostedDevice;


import java.util.function.BiFunction;
import java.util.function.Function;

import disposables.c_2;

/**
 * Remapping function for Map.compute on the subscriptions map. It receives the device id and the
 * current entry, which is null on the first check, and returns the entry that replaces it.
 */
public final class LicenseSubscriber implements BiFunction<String, c_2, c_2> {
    public final HostedDevice device;
    public final LicenseManager manager;

    public LicenseSubscriber(LicenseManager manager, HostedDevice device) {
        this.manager = manager;
        this.device = device;
    }

    public <V> BiFunction<String, c_2, V> andThen(Function<? super c_2, ? extends V> function) {
        return BiFunction.super.andThen(function);
    }

    @Override // java.util.function.BiFunction
    public final c_2 apply(String str, c_2 disposable) {
        return LicenseManager.resubscribeFor(this.manager, this.device, (String) str, (c_2) disposable);
    }
}
