/*
 * Adapts LicenseManager.getLastError to a java.util.function.Function, so a stream of devices can
 * be mapped to their recorded check errors, as reportIfClear does; andThen and compose only
 * delegate to the interface defaults.
 */
package licensing;

import device.HostedDevice;

import java.util.Optional;

import java.util.function.Function;

public final class LastErrorFunction implements Function<HostedDevice, Optional<Throwable>> {
    public final LicenseManager manager;

    public LastErrorFunction(LicenseManager manager) {
        this.manager = manager;
    }

    public <V> Function<HostedDevice, V> andThen(Function<? super Optional<Throwable>, ? extends V> function) {
        return Function.super.andThen(function);
    }

    public <V> Function<V, Optional<Throwable>> compose(Function<? super V, ? extends HostedDevice> function) {
        return Function.super.compose(function);
    }

    @Override // java.util.function.Function
    public final Optional<Throwable> apply(HostedDevice hostedDevice) {
        // The result is empty when no error is stored for the device's address.
        return this.manager.getLastError(hostedDevice);
    }
}
