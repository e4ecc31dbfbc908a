/*
 * LicenseManager.check passes this to Map.compute as the remapping function. Given an address and
 * its previous Disposable, it starts a new check through resubscribeFor and returns that
 * subscription, which the map then stores.
 */
package licensing;

import device.HostedDevice;


import java.util.function.BiFunction;
import java.util.function.Function;

import io.reactivex.disposables.Disposable;

public final class LicenseSubscriber implements BiFunction<String, Disposable, Disposable> {
    public final HostedDevice device;
    public final LicenseManager manager;

    public LicenseSubscriber(LicenseManager manager, HostedDevice device) {
        this.manager = manager;
        this.device = device;
    }

    public <V> BiFunction<String, Disposable, V> andThen(Function<? super Disposable, ? extends V> function) {
        return BiFunction.super.andThen(function);
    }

    @Override // java.util.function.BiFunction
    public final Disposable apply(String str, Disposable disposable) {
        return LicenseManager.resubscribeFor(this.manager, this.device, (String) str, (Disposable) disposable);
    }
}
